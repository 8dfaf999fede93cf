/*
 * Mutable bean: Lombok generates getters, setters, equals and hashCode over all three fields, so
 * settings that differ only in password compare unequal.
 */
package io.arenadata.adcc.adb.cluster;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Where and as whom to connect to a database. Equal settings compare equal, so a connection built
 * from them can be reused. Serializable and a bean, as it is kept in job data. toString leaves
 * the password out.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DatabaseConnectionDto implements Serializable {
    private String jdbcUrl;
    private String username;
    @ToString.Exclude
    private String password;
}
