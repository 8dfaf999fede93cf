/*
 * Lists transaction statuses and splits them into monitor and history sets that together cover
 * every constant exactly once.
 */
package io.arenadata.adcc.common.enums.dao;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Status of a transaction. The names equal the agent's TransactionStatus.Status and the labels of
 * the database enum txn_status.
 */
public enum TransactionStatus {
    ACTIVE,
    WAITING,
    COMMITTED,
    ABORTED,
    /**
     * UNKNOWN is grouped with the final statuses, so a transaction in that state appears in
     * history and not in the monitor.
     */
    UNKNOWN;

    /**
     * Statuses of running transactions; the transaction monitor shows these.
     */
    public static final Set<TransactionStatus> MONITOR_STATUSES =
            Collections.unmodifiableSet(EnumSet.of(ACTIVE, WAITING));

    /**
     * Final statuses; the transaction history shows these.
     */
    public static final Set<TransactionStatus> HISTORY_STATUSES =
            Collections.unmodifiableSet(EnumSet.of(COMMITTED, ABORTED, UNKNOWN));
}
