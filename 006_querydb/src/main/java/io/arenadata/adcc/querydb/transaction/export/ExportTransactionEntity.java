/*
 * Immutable row for one exported transaction: ids, status, process id, start and end times, user,
 * database, resource group, session, cluster and tags. Lombok generates the getters and
 * constructor.
 */
package io.arenadata.adcc.querydb.transaction.export;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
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
    private final int clusterId;
    private final String tags;
}
