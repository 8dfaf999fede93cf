/*
 * Pairs the statistic range with the counters of each group. It has no no-args constructor, so it
 * can only be built with both values at once.
 */
package io.arenadata.adcc.ui.resourcegroups.metrics;

import io.arenadata.adcc.ui.domains.cluster.service.dto.StatisticRange;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ResourceGroupCountersDto {
    @Schema(description = "range for Resource group counters", implementation = StatisticRange.class)
    private StatisticRange range;
    private Collection<ResourceGroupCounters> counters;
}
