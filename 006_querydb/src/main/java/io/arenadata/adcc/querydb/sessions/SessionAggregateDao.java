/*
 * Declares storage of session aggregate snapshots: clearing everything stored, and writing a batch
 * of aggregates stamped with one datetime.
 */
package io.arenadata.adcc.querydb.sessions;

import io.arenadata.common.StorageVersionDependent;

import java.time.LocalDateTime;
import java.util.Collection;

public interface SessionAggregateDao extends StorageVersionDependent {
    void truncate();
    void create(LocalDateTime datetime, Collection<SessionAggregateDto> entities);
}
