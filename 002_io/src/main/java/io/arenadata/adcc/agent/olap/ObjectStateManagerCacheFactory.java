package io.arenadata.adcc.agent.olap;

import io.arenadata.adcc.agent.dto.SessionDto;

import org.cache2k.Cache;
import org.cache2k.Cache2kBuilder;

/**
 * T is the snapshot type kept per operation id. The active cache comes back as a builder, so the
 * caller finishes configuring and building it.
 */
public interface ObjectStateManagerCacheFactory<T> {
    /**
     * Get cache in order to store session objects
     *
     * @return cache
     */
    Cache<Integer, SessionDto> getTempCache();

    /**
     * Get cache in order to store active objects
     *
     * @return cache
     */
    Cache2kBuilder<String, Long> getActiveCache();

    /**
     * Get cache in order to store snapshots by operation identifiers
     *
     * @return cache
     */
    Cache<String, T> getSnapshotCache();
}
