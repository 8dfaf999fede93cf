/*
 * Immutable holder of access statistics for one relation, identified by cluster id, database,
 * schema and relation name. It carries two access counts and the last access time. All fields are
 * final, set only by the constructor, and exposed through getters with no setters.
 */
package io.arenadata.adcc.ui.domains.user.dao.dto;

import java.sql.Timestamp;

public class UserSecuredRelationStatisticDaoDto {
    private final int cluster;
    private final String database;
    private final String schema;
    private final String relation;
    /**
     * An int, while totalAccessed is a long, so the two counts have different ranges.
     */
    private final int timeAccessed;
    /**
     * Stored as passed; the constructor does no null check.
     */
    private final Timestamp lastAccess;
    private final long totalAccessed;

    public int getCluster() {
        return cluster;
    }

    public String getDatabase() {
        return database;
    }

    public String getSchema() {
        return schema;
    }

    public String getRelation() {
        return relation;
    }

    public int getTimeAccessed() {
        return timeAccessed;
    }

    public Timestamp getLastAccess() {
        return lastAccess;
    }

    public long getTotalAccessed() {
        return totalAccessed;
    }

    /**
     * Argument order follows field order; swapping database, schema or relation still compiles,
     * since all three are String.
     */
    public UserSecuredRelationStatisticDaoDto(final int cluster, final String database, final String schema, final String relation, final int timeAccessed, final Timestamp lastAccess, final long totalAccessed) {
        this.cluster = cluster;
        this.database = database;
        this.schema = schema;
        this.relation = relation;
        this.timeAccessed = timeAccessed;
        this.lastAccess = lastAccess;
        this.totalAccessed = totalAccessed;
    }
}
