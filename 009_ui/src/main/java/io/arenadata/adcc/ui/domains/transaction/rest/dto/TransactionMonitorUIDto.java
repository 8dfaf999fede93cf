/*
 * Pairs a transaction's details with its metrics. The type parameter lets the monitor and history
 * lists reuse one class with different metrics types; systemMetrics is null when the entity had
 * none.
 */
package io.arenadata.adcc.ui.domains.transaction.rest.dto;

import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SystemMetricsUIDto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A monitored transaction with system metrics typed for the view that uses them.
 */
@Getter
@AllArgsConstructor
public class TransactionMonitorUIDto<T extends SystemMetricsUIDto> {
    private final TransactionDetailsUIDto transaction;
    private final T systemMetrics;
}
