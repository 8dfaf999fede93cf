/*
 * Immutable value set once through the constructor over all five final fields. Lombok's equals and
 * hashCode use every field, so it can serve as a hash key when counting accesses.
 */
package io.arenadata.adcc.dto.record;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * One access to a relation by a user. Equality covers all fields, so equal records are counted
 * together into one relation_statistic row.
 */
@Getter
@EqualsAndHashCode
@RequiredArgsConstructor
public class RelationStatisticBatchRecord {
    private final int cluster;
    private final String database;
    private final String username;
    private final String schema;
    private final String relation;
}
