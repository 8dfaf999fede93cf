/*
 * Immutable per-day access statistic for one relation by one user, identified by date, backend
 * server, cluster, database and schema, with a daily count and last access time.
 */
package io.arenadata.adcc.scheduler.dao.entity;

import java.sql.Date;
import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class RelationStatisticEntity {
    private final Date date;
    private final Integer backendServer;
    private final Integer cluster;
    private final String database;
    private final String schema;
    private final String relation;
    private final String username;
    private final Integer totalCountPerDay;
    private final Timestamp lastAccessAt;
}
