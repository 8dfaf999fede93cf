/*
 * Decorates another cache factory: the temp and snapshot caches pass through unchanged. The
 * active-cache builder gets listeners that copy each new entry into the distributed map and delete
 * it there once it leaves the local cache. ExecutorObjectStateProvider treats the presence of a
 * key in such a map as activity.
 */
package io.arenadata.adcc.agent.olap;

import com.hazelcast.map.IMap;

import io.arenadata.adcc.agent.dto.SessionDto;

import org.cache2k.Cache;
import org.cache2k.Cache2kBuilder;
import org.cache2k.event.CacheEntryCreatedListener;
import org.cache2k.event.CacheEntryEvictedListener;
import org.cache2k.event.CacheEntryExpiredListener;
import org.cache2k.event.CacheEntryRemovedListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The caches of the delegate, whose active cache is mirrored into a distributed map, so that the
 * executor nodes see which objects are active.
 */
public class DistributedActiveCacheFactory<T> implements ObjectStateManagerCacheFactory<T> {
    private static final Logger logger = LoggerFactory.getLogger(DistributedActiveCacheFactory.class);

    /**
     * Keyed by object label; the value is copied from the local active-cache entry.
     */
    private final IMap<String, Long> activeDistributedMap;
    private final ObjectStateManagerCacheFactory<T> delegate;

    public DistributedActiveCacheFactory(final IMap<String, Long> activeDistributedMap,
                                         final ObjectStateManagerCacheFactory<T> delegate) {
        this.activeDistributedMap = activeDistributedMap;
        this.delegate = delegate;
        // The local active cache starts empty, so ids left in the map by an earlier run are dropped.
        activeDistributedMap.clear();
    }

    @Override
    public Cache<Integer, SessionDto> getTempCache() {
        return delegate.getTempCache();
    }

    @Override
    public Cache2kBuilder<String, Long> getActiveCache() {
        // The listeners are added to the builder each call returns, so they apply only to caches
        // built from it; creation and the three ways of leaving the cache are mirrored.
        return delegate.getActiveCache()
                .addListener((CacheEntryCreatedListener<String, Long>) (cache, entry) -> put(entry.getKey(), entry.getValue()))
                .addListener((CacheEntryRemovedListener<String, Long>) (cache, entry) -> remove(entry.getKey()))
                .addListener((CacheEntryEvictedListener<String, Long>) (cache, entry) -> remove(entry.getKey()))
                .addListener((CacheEntryExpiredListener<String, Long>) (cache, entry) -> remove(entry.getKey()));
    }

    @Override
    public Cache<String, T> getSnapshotCache() {
        return delegate.getSnapshotCache();
    }

    private void put(String key, Long value) {
        // Asynchronous, so a cache event does not wait on the cluster; a failed write is only
        // logged and leaves the map out of step with the local cache.
        activeDistributedMap.putAsync(key, value).whenComplete((old, throwable) -> {
            if (throwable != null) {
                logger.error("Error putting {} into the active map", key, throwable);
            }
        });
    }

    private void remove(String key) {
        // Removal, eviction and expiry all end here, so the executors stop treating the label as
        // active whichever way it left.
        activeDistributedMap.removeAsync(key).whenComplete((old, throwable) -> {
            if (throwable != null) {
                logger.error("Error removing {} from the active map", key, throwable);
            }
        });
    }
}
