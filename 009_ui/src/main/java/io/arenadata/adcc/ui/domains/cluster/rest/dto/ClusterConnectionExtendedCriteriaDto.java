/*
 * Carries the filter and sort criteria for the extended cluster connection table, adding a cluster
 * name, a sort column and a monitoring type to the fields inherited from TableCriteriaDto. The
 * overridden getSortColumn turns the enum into its string value, so the inherited contract keeps
 * working with a String column name.
 */
package io.arenadata.adcc.ui.domains.cluster.rest.dto;

import io.arenadata.adcc.common.enums.cluster.ClusterConnectionExtendedSortColumnName;
import io.arenadata.adcc.common.enums.cluster.ClusterMonitoringTypeColumnName;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Optional;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
@Valid
public class ClusterConnectionExtendedCriteriaDto extends TableCriteriaDto {
    private final String clusterName;
    @Schema(
            description = "Sorting column name",
            example = "clusterName",
            implementation = ClusterConnectionExtendedSortColumnName.class
    )
    private final ClusterConnectionExtendedSortColumnName sortColumn;
    @Schema(
            description = "Cluster type for monitoring",
            example = "monitoringType",
            implementation = ClusterMonitoringTypeColumnName.class
    )
    private final ClusterMonitoringTypeColumnName monitoringType;

    @Override
    public String getSortColumn() {
        // A null sortColumn falls back to CLUSTER_NAME's value, so a request with no sort column
        // is still given the cluster-name column.
        return Optional.ofNullable(sortColumn).map(ClusterConnectionExtendedSortColumnName::getValue)
                .orElse(ClusterConnectionExtendedSortColumnName.CLUSTER_NAME.getValue());
    }
}
