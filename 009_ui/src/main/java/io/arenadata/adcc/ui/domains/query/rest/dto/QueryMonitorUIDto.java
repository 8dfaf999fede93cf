/*
 * Monitor response bundling per-query overviews, each carrying monitor metrics, with the overall
 * counters.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto;

import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.MonitorSystemMetricsUIDto;

import lombok.Data;

import java.util.Collection;

@Data
public class QueryMonitorUIDto {
    private final Collection<QueryOverviewUIDto<MonitorSystemMetricsUIDto>> queries;
    private final QueryCountersUIDto counters;
}
