/*
 * Immutable row of one query for export, returned page by page by QueryDao.get. It carries the
 * status as text, the pid, and the submitted, run and finish timestamps. It also holds the user,
 * database, resource group, planner, query and plan text, session and cluster ids, queued and run
 * durations as ints, a sql id and one tags string.
 */
package io.arenadata.adcc.scheduler.dao.entity.export;

import lombok.Getter;

import java.sql.Timestamp;

@Getter
public class ExportQueryEntity {
    private final long queryId;
    /**
     * status is a plain String rather than the QueryStatus enum, so the export carries whatever
     * text the DAO supplies.
     */
    private final String status;
    private final int pid;
    private final Timestamp submitted;
    private final Timestamp runAt;
    private final Timestamp finishAt;
    private final String username;
    private final String database;
    private final String resourceGroup;
    private final String planner;
    private final String queryText;
    private final String planText;
    private final int sessionId;
    private final int cluster;
    private final int queuedTime;
    private final int runTime;
    private final long sqlId;
    /**
     * Tags arrive as a single String per row, while the tag filter passed to QueryDao.get is a map
     * from integers to string collections.
     */
    private final String tags;

    public ExportQueryEntity(long queryId, String status, int pid, Timestamp submitted, Timestamp runAt,
                             Timestamp finishAt, String username, String database, String resourceGroup, String planner,
                             String queryText, String planText, int sessionId, int cluster, int queuedTime, int runTime,
                             long sqlId, String tags) {
        this.queryId = queryId;
        this.status = status;
        this.pid = pid;
        this.submitted = submitted;
        this.runAt = runAt;
        this.finishAt = finishAt;
        this.username = username;
        this.database = database;
        this.resourceGroup = resourceGroup;
        this.planner = planner;
        this.queryText = queryText;
        this.planText = planText;
        this.sessionId = sessionId;
        this.cluster = cluster;
        this.queuedTime = queuedTime;
        this.runTime = runTime;
        this.sqlId = sqlId;
        this.tags = tags;
    }
}
