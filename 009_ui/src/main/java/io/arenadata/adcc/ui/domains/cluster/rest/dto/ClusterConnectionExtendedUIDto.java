/*
 * Response shape for one cluster on the export-metrics routes. Its fields are final, so @Data adds
 * only getters, equals, hashCode and toString, and instances come solely from the all-arguments
 * constructor in field order.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A cluster with its connection (without password) and the export flag of each database.
 */
@Data
@AllArgsConstructor
public class ClusterConnectionExtendedUIDto {
    @Schema(description = "Cluster id")
    private final int id;
    @Schema(description = "Cluster name")
    private final String clusterName;
    @Schema(description = "Databases of the cluster")
    private final List<DatabaseUIDto> databases;
    @Schema(description = "JDBC url")
    private final String jdbcUrl;
    @Schema(description = "Username")
    private final String username;
    @Schema(description = "Cluster is archived")
    private final boolean archived;
    @Schema(description = "Cluster is the default one")
    private final boolean isDefault;
    /**
     * Boxed, so it may be null, unlike the primitive id and flags.
     */
    @Schema(description = "Cluster version")
    private final Integer version;
}
