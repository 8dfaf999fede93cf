/*
 * Base for caches that share the Hazelcast map named active-queries and publish its keys on a
 * fixed schedule. The constructor starts a task that first runs after scheduleMs and then every
 * scheduleMs, calling propagateActiveQueries, which subclasses extend and chain to through super.
 * Each run reads the distributed key set and hands that one set to every active listener, logging
 * when either step takes longer than a quarter of the period. stop shuts down both the scheduler
 * and the Hazelcast instance, so the instance is unusable by anything else afterwards.
 */
package io.arenadata.adcc.agent.cache;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;

import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;
import io.arenadata.adcc.agent.service.Stoppable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MessageCache implements Stoppable {
    protected static final String IS_ENABLED_TOPIC_NAME = "IS_ENABLED";
    private static final Logger logger = LoggerFactory.getLogger(MessageCache.class);

    protected final IMap<String, Long> activeDistributedMap;
    protected final HazelcastInstance instance;
    /**
     * Time budget per propagation step in milliseconds; for example a 1000 ms schedule gives 250.
     */
    protected final int allowedDuration;
    private final Collection<Consumer<Set<String>>> onActiveListeners = new ArrayList<>();
    private final ScheduledExecutorService executorService;

    public MessageCache(final HazelcastInstance instance,
                        final ScheduledExecutorService scheduledExecutorService,
                        final AdccAgentCacheProperties properties) {
        this.instance = instance;
        this.activeDistributedMap = instance.getMap("active-queries");
        this.executorService = scheduledExecutorService;
        int scheduleMs = properties.getQueryIdCache().getScheduleMs();
        this.allowedDuration = scheduleMs / 4;

        // The task runs on the given executor, so listeners are called from that thread and not
        // from callers of the cache.
        this.executorService.scheduleAtFixedRate(() -> {
            try {
                long start = System.currentTimeMillis();
                propagateActiveQueries();
                long duration = System.currentTimeMillis() - start;
                // A whole run longer than the period gets a warning, unlike the info logs for the
                // quarter-period steps.
                if (duration > scheduleMs) {
                    logger.warn("propagateActiveQueries took {} ms", duration);
                }
            } catch (Exception e) {
                logger.error("Error while propagating active queries", e);
            }
        }, scheduleMs, scheduleMs, TimeUnit.MILLISECONDS);
    }

    public abstract boolean isQueryActive(final String key);

    protected void propagateActiveQueries() {
        long start = System.currentTimeMillis();
        Set<String> activeQueryIds = activeDistributedMap.keySet();
        long duration = System.currentTimeMillis() - start;
        if (duration > allowedDuration) {
            logger.info("Getting active queries from distributed map took {} ms", duration);
        }
        start = System.currentTimeMillis();
        // All listeners receive the same set object read above.
        onActiveListeners.forEach(listener -> listener.accept(activeQueryIds));
        duration = System.currentTimeMillis() - start;
        if (duration > allowedDuration) {
            logger.info("Notifying active queries listeners took {} ms", duration);
        }
    }

    public void addOnActiveListener(final Consumer<Set<String>> listener) {
        onActiveListeners.add(listener);
    }

    @Override
    public void stop() {
        // Each shutdown has its own try so a failure in the first still lets the Hazelcast
        // instance shut down.
        try {
            executorService.shutdown();
        } catch (Exception e) {
            logger.error("Error while shutting down executor service", e);
        }
        try {
            instance.shutdown();
        } catch (Exception e) {
            logger.error("Error while shutting down hazelcast instance", e);
        }
    }
}
