/*
 * Immutable row of one transaction for export, returned page by page by TransactionDao.get with a
 * filter DTO and a tag map. It carries the id, status as text, pid, start and end timestamps,
 * user, database, resource group, session and cluster ids, and a tags string.
 */
package io.arenadata.adcc.scheduler.dao.entity.export;

import lombok.Getter;

import java.sql.Timestamp;

@Getter
public class ExportTransactionEntity {
    private final long txnId;
    private final String status;
    private final int pid;
    private final Timestamp startTime;
    private final Timestamp endTime;
    private final String username;
    private final String database;
    private final String resourceGroup;
    private final int sessionId;
    /**
     * Named clusterId here, whereas TransactionEntity and the transaction key types name the same
     * kind of value cluster.
     */
    private final int clusterId;
    private final String tags;

    public ExportTransactionEntity(long txnId, String status, int pid, Timestamp startTime, Timestamp endTime,
                                   String username, String database, String resourceGroup, int sessionId, int clusterId, String tags) {
        this.txnId = txnId;
        this.status = status;
        this.pid = pid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.username = username;
        this.database = database;
        this.resourceGroup = resourceGroup;
        this.sessionId = sessionId;
        this.clusterId = clusterId;
        this.tags = tags;
    }
}
