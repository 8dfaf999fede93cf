/*
 * Carries a cluster's JDBC URL, user name and password by passing all three straight to the shared
 * database connection type it extends, adding nothing.
 */
package io.arenadata.adcc.ui.domains.cluster.service.dto;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;

public class ClusterConnectionDto extends DatabaseConnectionDto {
    public ClusterConnectionDto(String jdbcUrl, String username, String password) {
        super(jdbcUrl, username, password);
    }
}
