/*
 * Generic contract for an in-memory cache of query DTOs keyed by numeric id, fed by UI update
 * batches and reconciled against the set of active queries.
 */
package io.arenadata.adcc.ui.domains.query.service;

import ADBCC.UI.UIModel;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

public interface QueryCacheService<T> {
    Optional<T> get(long id);

    void put(T dto);

    void update(UIModel.QueryUpdates queryUpdates);

    Set<UIModel.ActiveRecords.QueryId> getActive();

    void validateActive(Collection<UIModel.ActiveRecords.QueryId> activeQueries);
}
