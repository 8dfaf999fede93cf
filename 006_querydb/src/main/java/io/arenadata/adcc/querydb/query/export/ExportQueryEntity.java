/*
 * Immutable export row for one query: status, pid, submitted, run and finish stamps, user,
 * database, resource group, planner, query and plan text, session and cluster numbers, queuedTime,
 * runTime, sqlId and tags.
 */
package io.arenadata.adcc.querydb.query.export;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Built once through the generated constructor, whose 18 arguments follow field order.
 */
@Getter
@RequiredArgsConstructor
public class ExportQueryEntity {
    private final long queryId;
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
    private final String tags;
}
