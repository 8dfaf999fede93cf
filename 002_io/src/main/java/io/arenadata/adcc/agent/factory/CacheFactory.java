/*
 * Builds the agent's cache2k caches and cache builders from the bound cache properties, as a
 * Spring component. Two memoized suppliers each assemble one ObjectStateManagerCacheFactoryImpl on
 * the first call to their getter and return that same instance afterwards: one for query snapshots
 * and one for transaction snapshots. Each bundle holds a built temp cache, an unbuilt active-cache
 * builder and a built snapshot cache. Construction reads no sizes and checks no limits; those
 * happen inside the supplier on the first getter call. Closing the factory closes the cache2k
 * provider's cache managers.
 */
package io.arenadata.adcc.agent.factory;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import io.arenadata.adcc.agent.dto.SessionDto;
import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;
import io.arenadata.adcc.agent.olap.ObjectStateManagerCacheFactory;
import io.arenadata.adcc.agent.olap.QuerySnapshot;
import io.arenadata.adcc.agent.olap.TransactionSnapshot;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;

import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import org.cache2k.Cache;
import org.cache2k.Cache2kBuilder;
import org.cache2k.CacheManager;
import org.springframework.stereotype.Component;

@Component
public class CacheFactory implements AutoCloseable {

    /**
     * Safety margin in seconds added to twice the move-to-active timeout, both for the temp caches
     * and for the default snapshot expiry.
     */
    private static final int EXPIRE_DELAY_SEC = 5;

    private final AdccAgentCacheProperties properties;

    private final Supplier<ObjectStateManagerCacheFactory<QuerySnapshot>> queryCacheFactory;

    private final Supplier<ObjectStateManagerCacheFactory<TransactionSnapshot>> transactionCacheFactory;

    /**
     * Only stores the suppliers; a bad snapshot expiry surfaces as an IllegalStateException from
     * the first getQueryCacheFactory or getTransactionCacheFactory call, not from here.
     */
    public CacheFactory(AdccAgentCacheProperties properties) {
        this.properties = properties;
        // Temp lifetime is timeout * 2 + 5 seconds, with a long product; a move-to-active timeout
        // of 10 gives 25 seconds.
        this.queryCacheFactory =
                Suppliers.memoize(() -> new ObjectStateManagerCacheFactoryImpl<>(
                        getTempQueriesCache(
                                properties.getQueryIdCache().getMoveToActiveTimeoutSeconds() * 2L + EXPIRE_DELAY_SEC
                        ),
                        getActiveQueriesCacheBuilder(),
                        getQuerySnapshotCache()
                ));
        // Takes its temp lifetime from the query-id cache timeout, the same source the query
        // bundle uses, so both temp caches expire alike.
        this.transactionCacheFactory =
                Suppliers.memoize(() -> new ObjectStateManagerCacheFactoryImpl<>(
                        getTempTransactionCache(
                                properties.getQueryIdCache().getMoveToActiveTimeoutSeconds() * 2L + EXPIRE_DELAY_SEC
                        ),
                        getActiveTransactionCacheBuilder(),
                        getTransactionSnapshotCache()
                ));
    }


    /**
     * Returned unbuilt so the caller can finish and build it; the empty anonymous subclass lets
     * cache2k read the key and value types from the generic signature.
     */
    public Cache2kBuilder<String, Long> getActiveQueriesCacheBuilder() {
        return new Cache2kBuilder<String, Long>() {
        }
                .name("activeQueryIdCache")
                .entryCapacity(properties.getActiveQueryIdCache().getSize())
                .expireAfterWrite(properties.getActiveQueryIdCache().getExpireAfterWriteSeconds(), TimeUnit.SECONDS);
    }

    /**
     * Each call builds a new cache; the caller chooses the lifetime, which is computed from the
     * move-to-active timeout in the constructor.
     */
    public Cache<Integer, SessionDto> getTempQueriesCache(long tempExpirationTimeout) {
        return new Cache2kBuilder<Integer, SessionDto>() {
        }
                .name("tempQueryIdCache")
                .entryCapacity(properties.getTempQueryIdCache().getSize())
                .expireAfterWrite(tempExpirationTimeout, TimeUnit.SECONDS)
                .build();
    }

    public Cache<Integer, SessionDto> getTempTransactionCache(long tempExpirationTimeout) {
        return new Cache2kBuilder<Integer, SessionDto>() {
        }
                .name("tempTransactionIdCache")
                .entryCapacity(properties.getTempTransactionIdCache().getSize())
                .expireAfterWrite(tempExpirationTimeout, TimeUnit.SECONDS)
                .build();
    }

    public Cache2kBuilder<String, Long> getActiveTransactionCacheBuilder() {
        return new Cache2kBuilder<String, Long>() {
        }
                .name("activeTransactionCache")
                .entryCapacity(properties.getActiveTransactionCache().getSize())
                .expireAfterWrite(properties.getActiveTransactionCache().getExpireAfterWriteSeconds(), TimeUnit.SECONDS);
    }

    /**
     * Expiry comes from getExpireTime, so it may throw when the configured expiration is shorter
     * than the move-to-active timeout.
     */
    public Cache<String, QuerySnapshot> getQuerySnapshotCache() {
        int expireTime = getExpireTime(
                properties.getQueryIdCache().getMoveToActiveTimeoutSeconds(),
                properties.getQuerySnapshotCache().getExpirationSeconds());

        return new Cache2kBuilder<String, QuerySnapshot>() {
        }
                .name("querySnapshotCache")
                .expireAfterWrite(expireTime, TimeUnit.SECONDS)
                .entryCapacity(properties.getQuerySnapshotCache().getCapacity())
                .build();
    }

    public Cache<String, TransactionSnapshot> getTransactionSnapshotCache() {
        int expireTime = getExpireTime(
                properties.getQueryIdCache().getMoveToActiveTimeoutSeconds(),
                properties.getTransactionSnapshotCache().getExpirationSeconds());

        return new Cache2kBuilder<String, TransactionSnapshot>() {
        }
                .name("transactionSnapshotCache")
                .expireAfterWrite(expireTime, TimeUnit.SECONDS)
                .entryCapacity(properties.getTransactionSnapshotCache().getCapacity())
                .build();
    }

    /**
     * Returns a builder rather than a cache; values are stored by reference, and no entry capacity
     * is set here.
     */
    public Cache2kBuilder<Integer, ShortQueryGroupDto> getShortQueryGroupCache() {
        return new Cache2kBuilder<Integer, ShortQueryGroupDto>() {
        }
                .name("shortQueryGroupCache")
                .storeByReference(true)
                .expireAfterWrite(properties.getShortQueryGroupCache().getExpireAfterWriteSeconds(), TimeUnit.SECONDS);
    }

    /**
     * A non-zero expirationSeconds wins, and zero falls back to timeout * 2 + 5. With a timeout of
     * 30, expiration 0 gives 65, expiration 40 gives 40 and expiration 20 throws, because the
     * timeout may not exceed the expiry.
     */
    private static int getExpireTime(int moveToActiveTimeoutSeconds, int expirationSeconds) {
        int expireTime = (expirationSeconds != 0) ? expirationSeconds : moveToActiveTimeoutSeconds * 2 + EXPIRE_DELAY_SEC;
        if (moveToActiveTimeoutSeconds > expireTime) {
            throw new IllegalStateException("queryIdCache.moveToActiveTimeoutSeconds can't be more than querySnapshotCache.expirationSeconds");
        }

        return expireTime;
    }

    /**
     * The first call runs the supplier and builds the query caches; every later call returns the
     * same bundle.
     */
    public ObjectStateManagerCacheFactory<QuerySnapshot> getQueryCacheFactory() {
        return queryCacheFactory.get();
    }

    public ObjectStateManagerCacheFactory<TransactionSnapshot> getTransactionCacheFactory() {
        return transactionCacheFactory.get();
    }

    /**
     * Closes the provider's managers, which shuts the caches built here along with any others from
     * the same provider.
     */
    @Override
    public void close() throws Exception {
        CacheManager.PROVIDER.close();
    }

    /**
     * Immutable holder pairing a temp cache keyed by integer, an active-cache builder and a
     * snapshot cache of type T.
     */
    @RequiredArgsConstructor
    public static class ObjectStateManagerCacheFactoryImpl<T> implements ObjectStateManagerCacheFactory<T> {
        private final Cache<Integer, SessionDto> tempCache;
        private final Cache2kBuilder<String, Long> activeCache;
        private final Cache<String, T> snapshotCache;

        @Override
        public Cache<Integer, SessionDto> getTempCache() {
            return tempCache;
        }

        @Override
        public Cache2kBuilder<String, Long> getActiveCache() {
            return activeCache;
        }

        @Override
        public Cache<String, T> getSnapshotCache() {
            return snapshotCache;
        }
    }
}
