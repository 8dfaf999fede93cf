/*
 * Adds an on/off filter to the dispatch cache for a QPS limit. While the filter is off, the latest
 * query and transaction label of each session is recorded by session id and dropped when it
 * finishes, and every query and transaction counts as active. The inherited temp and active
 * tracking runs in both states. updateEnabled publishes each change on the reliable topic that
 * ExecutorMessageCache listens to. When the filter is turned on, the recorded labels go straight
 * into the active caches, so sessions still open across the switch keep being treated as active.
 */
package io.arenadata.adcc.agent.cache;

import ADBCC.agent.Query;
import ADBCC.agent.QueryId;
import ADBCC.agent.TransactionStatus;

import com.hazelcast.core.HazelcastInstance;

import io.arenadata.adcc.agent.factory.CacheFactory;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;
import io.arenadata.adcc.agent.utils.QueryConstants;
import io.arenadata.adcc.agent.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;

import org.cache2k.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QpsLimitDispatchMessageCache extends DispatchMessageCache {
    private static final Logger logger = LoggerFactory.getLogger(QpsLimitDispatchMessageCache.class);
    private final Cache<Integer, String> sessionQueryCache;
    private final Cache<Integer, String> sessionTransactionCache;
    private final Collection<Consumer<Boolean>> onEnableListeners = new ArrayList<>();
    /**
     * Starts true; it changes only through updateEnabled, not through topic messages.
     */
    private boolean enabled;

    public QpsLimitDispatchMessageCache(final HazelcastInstance instance,
                                        final ScheduledExecutorService scheduledExecutorService,
                                        final CacheFactory cacheFactory,
                                        AdccAgentCacheProperties properties) {
        super(instance, scheduledExecutorService, cacheFactory, properties);
        this.sessionQueryCache = cacheFactory.getSessionQueryCache();
        this.sessionTransactionCache = cacheFactory.getSessionTransactionCache();
        this.enabled = true;
    }

    @Override
    public void createTemp(final QueryId queryId, final long createdTimeSec) {
        if (!isEnabled()) {
            // put replaces any earlier label for the same session, so only its latest query is
            // kept.
            sessionQueryCache.put(queryId.getSsid(), Utils.getLabel(queryId));
        }
        super.createTemp(queryId, createdTimeSec);
    }

    @Override
    public void updateTemp(final Query.QueryStatus status) {
        if (!isEnabled() && QueryConstants.FINISHED_STATUSES.contains(status.getStatus())) {
            // removeIfEquals drops the record only if it still holds this label, so an earlier
            // query finishing does not remove a newer one from the same session.
            sessionQueryCache.removeIfEquals(status.getQueryId().getSsid(), Utils.getLabel(status.getQueryId()));
        }
        super.updateTemp(status);
    }

    @Override
    public void createTemp(final TransactionStatus status) {
        if (!isEnabled()) {
            sessionTransactionCache.put(status.getSsid(), Utils.getLabel(status));
        }
        super.createTemp(status);
    }

    @Override
    public void updateTemp(final TransactionStatus status) {
        // Any transaction status other than ACTIVE ends the recorded transaction.
        if (!isEnabled() && !TransactionStatus.Status.ACTIVE.equals(status.getStatus())) {
            sessionTransactionCache.removeIfEquals(status.getSsid(), Utils.getLabel(status));
        }
        super.updateTemp(status);
    }

    @Override
    public boolean isQueryActive(final String key) {
        return !enabled || super.isQueryActive(key);
    }

    @Override
    public boolean isTransactionActive(final String key) {
        return !enabled || super.isTransactionActive(key);
    }

    public void updateEnabled(boolean value) {
        if (enabled != value) {
            logger.info("Filter is {} now", value ? "enabled" : "disabled");
            // The topic is published before the local flag changes.
            instance.getReliableTopic(IS_ENABLED_TOPIC_NAME).publish(value);
            enabled = value;
            // Sessions tracked while disabled become active once the filter is turned on
            if (value) {
                // Value 0 is stored instead of a start time; for queries the active cache's
                // creation listener also copies each label to the distributed map.
                sessionQueryCache.asMap().values().forEach(key -> queryActiveMap.put(key, 0L));
                sessionTransactionCache.asMap().values().forEach(key -> transactionActiveMap.put(key, 0L));
                sessionQueryCache.clear();
                sessionTransactionCache.clear();
            }
            // Listeners are called only on an actual change, after the active caches are filled.
            onEnableListeners.forEach(consumer -> consumer.accept(value));
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void addOnEnableListener(final Consumer<Boolean> listener) {
        onEnableListeners.add(listener);
    }
}
