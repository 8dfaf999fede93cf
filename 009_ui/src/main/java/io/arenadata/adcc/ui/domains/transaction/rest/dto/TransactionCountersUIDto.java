/*
 * Holds an immutable pair of counts built by the controller; both are primitive longs, so a status
 * with no entry arrives as 0, never null.
 */
package io.arenadata.adcc.ui.domains.transaction.rest.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Counter block carried with the transaction monitor list: transactions per monitored status.
 */
@Getter
@AllArgsConstructor
public class TransactionCountersUIDto {
    private final long active;
    private final long waiting;
}
