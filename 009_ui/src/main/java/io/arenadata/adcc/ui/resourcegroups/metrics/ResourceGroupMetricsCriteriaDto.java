/*
 * Request criteria for resource group metrics: a date range and the groups to query, both of which
 * must be non-null when the bean is validated.
 */
package io.arenadata.adcc.ui.resourcegroups.metrics;

import io.arenadata.adcc.ui.common.rest.dto.DateTimeRangeDto;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Valid
@NoArgsConstructor
@AllArgsConstructor
public class ResourceGroupMetricsCriteriaDto {

    @Schema(description = "Timestamp range for Metrics")
    @NotNull
    private DateTimeRangeDto dateRange;

    @NotNull
    private Collection<Integer> groupIds;

}
