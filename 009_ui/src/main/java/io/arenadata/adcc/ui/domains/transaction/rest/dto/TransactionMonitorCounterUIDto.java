/*
 * Pairs a collection of monitored transactions, each holding transaction-level system metrics,
 * with one counters object in a read-only response.
 */
package io.arenadata.adcc.ui.domains.transaction.rest.dto;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class TransactionMonitorCounterUIDto {
    private final Collection<TransactionMonitorUIDto<TransactionMonitorSystemMetricsUIDto>> transactions;
    private final TransactionCountersUIDto counters;
}
