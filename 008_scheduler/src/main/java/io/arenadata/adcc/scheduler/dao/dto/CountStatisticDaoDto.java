/*
 * Immutable snapshot of status counts for one cluster at one timestamp. It holds three query
 * counters (queued, running, blocked) and two transaction counters (active, blocked), and is
 * passed to CountStatisticDao.save. Lombok generates only getters, so every value is fixed at
 * construction.
 */
package io.arenadata.adcc.scheduler.dao.dto;

import lombok.Getter;

import java.sql.Timestamp;

@Getter
public class CountStatisticDaoDto {
    private final int clusterId;
    private final Timestamp dateTime;
    private final int queryQueued;
    private final int queryRunning;
    private final int queryBlocked;
    private final int transactionActive;
    private final int transactionBlocked;

    public CountStatisticDaoDto(int clusterId, Timestamp dateTime, int queryQueued, int queryRunning, int queryBlocked, int transactionActive, int transactionBlocked) {
        this.clusterId = clusterId;
        this.dateTime = dateTime;
        this.queryQueued = queryQueued;
        this.queryRunning = queryRunning;
        this.queryBlocked = queryBlocked;
        this.transactionActive = transactionActive;
        this.transactionBlocked = transactionBlocked;
    }
}
