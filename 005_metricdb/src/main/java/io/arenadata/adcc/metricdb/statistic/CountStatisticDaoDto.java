/*
 * Carries one row's counts into StatisticDaoImpl.save, which reads every field through the
 * Lombok-generated getters and binds each to its column of the count_statistic_s insert. There are
 * no setters, so the values given to the constructor are exactly the values written.
 */
package io.arenadata.adcc.metricdb.statistic;

import java.sql.Timestamp;

import lombok.Getter;

/**
 * Immutable count snapshot of one cluster: queries by status, transactions by status and the
 * active lock wait events.
 */
@Getter
public class CountStatisticDaoDto {
    private final int clusterId;
    /**
     * Bound as the datetime column through ClickhouseHelper.setDateTimeUtc; nothing in this class
     * rejects a null value.
     */
    private final Timestamp dateTime;
    private final int queryQueued;
    private final int queryRunning;
    private final int queryBlocked;
    private final int transactionActive;
    private final int transactionBlocked;
    private final int waitEventLock;

    /**
     * Six adjacent int counts follow the id and time, so arguments passed in the wrong order still
     * compile.
     */
    public CountStatisticDaoDto(int clusterId, Timestamp dateTime, int queryQueued, int queryRunning, int queryBlocked,
                                int transactionActive, int transactionBlocked, int waitEventLock) {
        this.clusterId = clusterId;
        this.dateTime = dateTime;
        this.queryQueued = queryQueued;
        this.queryRunning = queryRunning;
        this.queryBlocked = queryBlocked;
        this.transactionActive = transactionActive;
        this.transactionBlocked = transactionBlocked;
        this.waitEventLock = waitEventLock;
    }
}
