/*
 * Tracks query and transaction sessions by session id in short-lived temp caches and promotes a
 * session to a local active cache once it has stayed open at least the move-to-active timeout. A
 * createTemp call for a session id that already has a temp entry first settles that earlier entry,
 * and a finishing updateTemp removes the entry and settles it by its end stamp. Settling means
 * promoting a long-running entry or passing its label to the ignored listeners. The periodic
 * propagateActiveQueries run also sweeps temp entries that have grown old enough. Listeners on the
 * query active cache copy each addition and removal into the shared distributed map, which the
 * base class then publishes to its listeners.
 */
package io.arenadata.adcc.agent.cache;

import ADBCC.agent.Query;
import ADBCC.agent.QueryId;
import ADBCC.agent.TransactionStatus;

import com.hazelcast.core.HazelcastInstance;

import io.arenadata.adcc.agent.dto.SessionDto;
import io.arenadata.adcc.agent.factory.CacheFactory;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;
import io.arenadata.adcc.agent.utils.QueryConstants;
import io.arenadata.adcc.agent.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.cache2k.Cache;
import org.cache2k.event.CacheEntryCreatedListener;
import org.cache2k.event.CacheEntryEvictedListener;
import org.cache2k.event.CacheEntryExpiredListener;
import org.cache2k.event.CacheEntryRemovedListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DispatchMessageCache extends MessageCache {
    private static final Logger logger = LoggerFactory.getLogger(DispatchMessageCache.class);
    /**
     * Extra seconds added to the temp caches' lifetime beyond twice the move-to-active timeout.
     */
    private static final int EXPIRE_DELAY_SEC = 5;

    /**
     * One entry per session id holding the start time in milliseconds and the label of that
     * session's latest query; a newer createTemp for the same id replaces it.
     */
    private final Cache<Integer, SessionDto> queryTempCache;
    private final Collection<Consumer<String>> onQueryIgnoredListeners = new ArrayList<>();

    private final Cache<Integer, SessionDto> transactionTempCache;
    private final Collection<Consumer<String>> onTransactionIgnoredListeners = new ArrayList<>();
    private final Collection<Consumer<Set<String>>> onTransactionActiveListeners = new ArrayList<>();

    /**
     * Minimum lifetime in milliseconds before a temp entry is promoted, compared against either
     * wall-clock age or the finish stamp.
     */
    private final long moveToActiveMillis;
    private final long expireAfterFinishMs;
    protected final HazelcastInstance instance;
    protected final Cache<String, Long> queryActiveMap;
    protected final Cache<String, Long> transactionActiveMap;

    public DispatchMessageCache(final HazelcastInstance instance,
                                final ScheduledExecutorService scheduledExecutorService,
                                final CacheFactory cacheFactory,
                                AdccAgentCacheProperties properties) {
        super(instance, scheduledExecutorService, properties);
        this.moveToActiveMillis = TimeUnit.SECONDS.toMillis(properties.getQueryIdCache().getMoveToActiveTimeoutSeconds());
        this.instance = instance;
        this.expireAfterFinishMs = TimeUnit.SECONDS.toMillis(properties.getActiveQueryIdCache().getExpireAfterFinishSeconds());
        // Local active query cache mirrors its entries into the distributed active-queries map
        this.queryActiveMap = cacheFactory.getActiveQueriesCacheBuilder()
                .addListener((CacheEntryCreatedListener<String, Long>) (cache, entry) -> putToActive(entry.getKey()))
                .addListener((CacheEntryRemovedListener<String, Long>) (cache, entry) -> {
                    logger.debug("QueryId {} removing from activeQueryIdCache", entry.getKey());
                    // The local removal is copied to the distributed map asynchronously; a failure
                    // is only logged, so the id can stay in the distributed map.
                    activeDistributedMap.removeAsync(entry.getKey())
                            .whenComplete((aVoid, throwable) -> {
                                if (throwable != null) {
                                    logger.error("Error removing queryId {} from active-queries", entry.getKey(), throwable);
                                } else {
                                    logger.debug("QueryId {} removed from activeQueryIdCache", entry.getKey());
                                }
                            });
                })
                .addListener((CacheEntryEvictedListener<String, Long>) (cache, entry) -> {
                    logger.debug("QueryId {} evicting from activeQueryIdCache", entry.getKey());
                    // Same asynchronous removal as for an explicit remove, here triggered by
                    // eviction.
                    activeDistributedMap.removeAsync(entry.getKey())
                            .whenComplete((aVoid, throwable) -> {
                                if (throwable != null) {
                                    logger.error("Error evicting queryId {} from active-queries", entry.getKey(), throwable);
                                } else {
                                    logger.debug("QueryId {} evicted from activeQueryIdCache", entry.getKey());
                                }
                            });
                })
                .addListener((CacheEntryExpiredListener<String, Long>) (cache, entry) -> {
                    logger.debug("QueryId {} expired from activeQueryIdCache", entry.getKey());
                    // Expiry is how finished entries leave, after the expireAt set in
                    // updateFinishTempCache.
                    activeDistributedMap.removeAsync(entry.getKey())
                            .whenComplete((aVoid, throwable) -> {
                                if (throwable != null) {
                                    logger.error("Error expiring queryId {} from activeQueryIdCache", entry.getKey(), throwable);
                                } else {
                                    logger.debug("QueryId {} expired from activeQueryIdCache", entry.getKey());
                                }
                            });
                })
                .build();
        // Temp entries live long enough for a sweep or finish event to settle them; for a 10 s
        // move-to-active timeout this gives 10 * 2 + 5 = 25, in the same seconds unit.
        long tempExpirationTimeout = (properties.getQueryIdCache().getMoveToActiveTimeoutSeconds() * 2L) + EXPIRE_DELAY_SEC;
        this.queryTempCache = cacheFactory.getTempQueriesCache(tempExpirationTimeout);
        this.transactionTempCache = cacheFactory.getTempTransactionCache(tempExpirationTimeout);
        this.transactionActiveMap = cacheFactory.getActiveTransactionCache();
        // Clearing the shared map drops every id present before this instance built its caches,
        // for all members sharing it.
        activeDistributedMap.clear();
    }

    public void createTemp(final QueryId queryId, long createdTimeSec) {
        createTemp(Utils.getLabel(queryId), queryId.getSsid(), createdTimeSec,
                queryTempCache, queryActiveMap, onQueryIgnoredListeners);
    }

    /**
     * Only finished query statuses are handled; other statuses leave the temp entry to the
     * periodic sweep.
     */
    public void updateTemp(final Query.QueryStatus status) {
        if (QueryConstants.FINISHED_STATUSES.contains(status.getStatus())) {
            updateFinishTempCache(Utils.getLabel(status.getQueryId()), status.getQueryId().getSsid(), status.getStamp().getSec(),
                    queryTempCache, queryActiveMap, onQueryIgnoredListeners);
        }
    }

    public void createTemp(final TransactionStatus status) {
        createTemp(Utils.getLabel(status), status.getSsid(), status.getStamp().getSec(),
                transactionTempCache, transactionActiveMap, onTransactionIgnoredListeners);
    }

    /**
     * Every transaction status is forwarded, so whether it ends the session is decided only by the
     * presence of a temp entry.
     */
    public void updateTemp(final TransactionStatus status) {
        updateFinishTempCache(Utils.getLabel(status), status.getSsid(), status.getStamp().getSec(),
                transactionTempCache, transactionActiveMap, onTransactionIgnoredListeners);
    }

    /**
     * Reads only the local active cache, not the distributed map.
     */
    @Override
    public boolean isQueryActive(final String key) {
        return queryActiveMap.containsKey(key);
    }

    public boolean isTransactionActive(final String key) {
        return transactionActiveMap.containsKey(key);
    }

    public void addOnQueryIgnoredListener(Consumer<String> listener) {
        onQueryIgnoredListeners.add(listener);
    }

    public void addOnTransactionIgnoredListener(Consumer<String> listener) {
        onTransactionIgnoredListeners.add(listener);
    }

    public void addOnTransactionActiveListener(Consumer<Set<String>> listener) {
        onTransactionActiveListeners.add(listener);
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    protected void propagateActiveQueries() {
        moveTempQueryToActive();
        moveTempTransactionToActive();
        super.propagateActiveQueries();
        // Active transactions are published from the local cache only, after the query listeners
        // run.
        Set<String> activeTransactions = transactionActiveMap.keys();
        onTransactionActiveListeners.forEach(listener -> listener.accept(activeTransactions));
    }

    private void putToActive(String queryId) {
        logger.trace("Moving query id {} to active", queryId);
        // The stored value is this agent's current time, not the session start; errors are logged
        // and not retried.
        activeDistributedMap.putAsync(queryId, System.currentTimeMillis())
                .whenCompleteAsync((aVoid, throwable) -> {
                    if (throwable != null) {
                        logger.error("Error while putting active query id", throwable);
                    }
                });
    }

    private void createTemp(final String label,
                            int sessionId, long createdTimeSec,
                            final Cache<Integer, SessionDto> tempCache,
                            final Cache<String, Long> activeCache,
                            final Collection<Consumer<String>> onIgnoredListeners) {
        // An existing entry for this session is settled by its wall-clock age: with a 10 000 ms
        // timeout, an entry started 12 000 ms ago is promoted under its own label and start time,
        // one started 3 000 ms ago is reported as ignored.
        SessionDto sessionKey = tempCache.get(sessionId);
        if (sessionKey != null) {
            long activeTime = System.currentTimeMillis() - sessionKey.getStart();
            if (activeTime >= moveToActiveMillis) {
                logger.trace("UpdateTemp: {} - {}", label, sessionKey);
                activeCache.put(sessionKey.getLabel(), sessionKey.getStart());
            } else {
                onIgnoredListeners.forEach(it ->
                        it.accept(sessionKey.getLabel())
                );
            }
        }

        // Seconds are turned into milliseconds so the start is comparable with
        // System.currentTimeMillis(); this overwrites any earlier entry for the session.
        tempCache.put(sessionId, new SessionDto(createdTimeSec * 1000, label));
        logger.trace("Added id {} - {} to temp cache", sessionId, label);
    }

    private void updateFinishTempCache(final String label,
                                       final Integer sessionId, long endTimeSec,
                                       final Cache<Integer, SessionDto> tempCache,
                                       final Cache<String, Long> activeCache,
                                       final Collection<Consumer<String>> onIgnoredListeners) {
        // Removing the entry keeps the periodic sweep from promoting it again.
        SessionDto sessionKey = tempCache.peekAndRemove(sessionId);
        if (sessionKey != null) {
            // Lifetime is measured to the event's finish stamp: a start of 100 000 ms and an end
            // of 105 s give 5 000 ms, which is ignored with a 10 000 ms timeout.
            long activeTime = (endTimeSec * 1000) - sessionKey.getStart();
            if (activeTime >= moveToActiveMillis) {
                logger.trace("UpdateTemp: {} - {}", label, sessionKey);
                activeCache.put(sessionKey.getLabel(), sessionKey.getStart());
                // A promoted but finished entry stays active only for expireAfterFinishMs from
                // now.
                activeCache.expireAt(sessionKey.getLabel(), System.currentTimeMillis() + expireAfterFinishMs);
            } else {
                onIgnoredListeners.forEach(it ->
                        it.accept(sessionKey.getLabel())
                );
            }
        } else if (activeCache.containsKey(label)) {
            activeCache.expireAt(label, System.currentTimeMillis() + expireAfterFinishMs);
        }
    }

    private void moveTempQueryToActive() {
        moveTempToActive(queryTempCache, queryActiveMap);
    }

    private void moveTempTransactionToActive() {
        moveTempToActive(transactionTempCache, transactionActiveMap);
    }

    private void moveTempToActive(final Cache<Integer, SessionDto> cache, final Cache<String, Long> activeCache) {
        // Iterates over a copy so entries can be removed from the cache during the loop.
        new HashMap<>(cache.asMap()).forEach((ssid, sessionKey) -> {
            logger.trace("moveTempTransactionToActive: {} (session provider) - {} (cache)", ssid, sessionKey);
            // Strictly greater than the timeout here, while the other two paths use greater or
            // equal.
            if (System.currentTimeMillis() - sessionKey.getStart() > moveToActiveMillis) {
                logger.trace("moveTempTransactionToActive: Active(local) {}", sessionKey.getLabel());
                // Promotes only if the entry was not replaced in the meantime by a createTemp for
                // the same session.
                if (cache.removeIfEquals(ssid, sessionKey)) {
                    // Records the promotion time rather than the session start used by the other
                    // promotion paths.
                    activeCache.put(sessionKey.getLabel(), System.currentTimeMillis());
                }
            }
        });
    }
}
