/*
 * Holds the rocks-db settings: the enabled flag, the database directory and the extra column
 * family names. The names default to an empty list, so only the default family opens.
 */
package io.arenadata.adcc.rocksdb;

import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ConfigurationProperties(prefix = "rocks-db")
public class RocksDbProperties {
    private boolean enabled;
    private String path;
    private Collection<String> columnFamilies = List.of();
}
