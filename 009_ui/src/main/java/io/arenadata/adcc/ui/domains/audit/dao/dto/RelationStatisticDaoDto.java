/*
 * One row of RelationStatisticDao.get: a relation named by its database, schema and relation, with
 * its access count and last access time.
 */
package io.arenadata.adcc.ui.domains.audit.dao.dto;

import lombok.Getter;

import java.sql.Timestamp;

@Getter
public class RelationStatisticDaoDto {
    private final String database;
    private final String schema;
    private final String relation;
    /**
     * A primitive long is never null, while lastAccessAt, a reference, may be.
     */
    private final long timesAccessed;
    private final Timestamp lastAccessAt;

    public RelationStatisticDaoDto(final String database,
                                   final String schema,
                                   final String relation,
                                   final long timesAccessed,
                                   final Timestamp lastAccessAt) {
        this.database = database;
        this.schema = schema;
        this.relation = relation;
        this.timesAccessed = timesAccessed;
        this.lastAccessAt = lastAccessAt;
    }
}
