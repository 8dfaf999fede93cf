/*
 * Lists query statuses and splits them into active and finished groups that together cover every
 * constant exactly once.
 */
package io.arenadata.adcc.common.enums.dao;

import java.util.Collection;
import java.util.List;

/**
 * Status of a query. The names are the labels of the database enum query_status and are passed to
 * it as text. The declaration order is the order of that enum: a status only moves to one with a
 * higher ordinal, so every finished status comes after the active ones.
 */
public enum QueryStatus {
    QUEUED,
    RUNNING,
    WAITING,
    BLOCKED,
    CANCELLING,
    IDLE_TRANSACTION,
    DONE,
    CANCELLED,
    ERROR,
    /**
     * Because the finished statuses come last, an ordinal comparison with DONE tells active from
     * finished: CANCELLING has ordinal 4, which is below DONE at 6.
     */
    UNKNOWN;

    /**
     * Statuses the query monitor shows.
     */
    public static final Collection<QueryStatus> ACTIVE = List.of(QUEUED, RUNNING, WAITING, BLOCKED, CANCELLING, IDLE_TRANSACTION);

    /**
     * Statuses of queries that have ended; the query history shows these.
     */
    public static final Collection<QueryStatus> FINISHED = List.of(DONE, CANCELLED, ERROR, UNKNOWN);
}
