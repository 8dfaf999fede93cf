/*
 * Adds a typed system-metrics object to a copy of a query view; the type parameter fixes which
 * metrics class callers get back.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto;

import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SystemMetricsUIDto;

public class QueryOverviewUIDto<T extends SystemMetricsUIDto> extends QueryUIDto {

    private final T systemMetrics;

    public QueryOverviewUIDto(QueryUIDto dto, T systemMetrics) {
        super(dto);
        this.systemMetrics = systemMetrics;
    }

    public T getSystemMetrics() {
        return systemMetrics;
    }
}
