/*
 * Caches the active cluster ids read from ClusterDao and answers membership checks; update swaps
 * the whole collection atomically, so isActive sees either the old or the new one.
 */
package io.arenadata.adcc.provider.impl;

import io.arenadata.adcc.dao.ClusterDao;
import io.arenadata.adcc.provider.ActiveClustersProvider;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.stereotype.Component;

@Component
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class ActiveClustersProviderImpl implements ActiveClustersProvider {
    ClusterDao clusterDao;
    /**
     * Starts empty, so isActive returns false for every id until update first runs.
     */
    AtomicReference<Collection<Integer>> activeClusters = new AtomicReference<>(Set.of());

    @Override
    public boolean isActive(int id) {
        return activeClusters.get().contains(id);
    }

    @Override
    public void update() {
        activeClusters.set(clusterDao.getActiveClusterIds());
    }
}
