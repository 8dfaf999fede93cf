/*
 * Immutable row of relation-level access statistics returned to the UI, built in one constructor
 * call and read through getters.
 */
package io.arenadata.adcc.ui.domains.audit.rest.dto;

public class RelationAuditUIDto {
    private final String database;

    private final String schema;

    private final String relation;

    /**
     * Primitive long, so it can never be null; a missing count has to be passed in as a concrete
     * number such as 0.
     */
    private final long timeAccessed;

    /**
     * Also a primitive long, unlike DetailedRelationAuditUIDto's boxed lastAccess, so every row
     * must carry a value.
     */
    private final long lastAccess;

    public String getDatabase() {
        return database;
    }

    public String getSchema() {
        return schema;
    }

    public String getRelation() {
        return relation;
    }

    public long getTimeAccessed() {
        return timeAccessed;
    }

    public long getLastAccess() {
        return lastAccess;
    }

    /**
     * The two long arguments come last and share a type, so swapping timeAccessed and lastAccess
     * compiles silently.
     */
    public RelationAuditUIDto(final String database,
                              final String schema,
                              final String relation,
                              final long timeAccessed,
                              final long lastAccess) {
        this.database = database;
        this.schema = schema;
        this.relation = relation;
        this.timeAccessed = timeAccessed;
        this.lastAccess = lastAccess;
    }
}
