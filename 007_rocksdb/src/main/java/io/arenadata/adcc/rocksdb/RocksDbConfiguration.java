/*
 * Turns the RocksDB components on only when rocks-db.enabled is "true". When on, it scans this
 * package for beans and binds the rocks-db settings into RocksDbProperties.
 */
package io.arenadata.adcc.rocksdb;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Slf4j
@Configuration
@ComponentScan("io.arenadata.adcc.rocksdb")
@EnableConfigurationProperties(RocksDbProperties.class)
@ConditionalOnProperty(prefix = "rocks-db", name = "enabled", havingValue = "true")
public class RocksDbConfiguration {
}
