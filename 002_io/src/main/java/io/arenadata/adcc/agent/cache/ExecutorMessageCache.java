/*
 * Answers query-activity checks for the executor side from the shared distributed active map,
 * behind a filter switch that starts enabled. The switch changes only when a Boolean message on
 * the reliable topic differs from the current value, and enable listeners are told the new value.
 * While disabled, every key counts as active.
 */
package io.arenadata.adcc.agent.cache;

import com.hazelcast.core.HazelcastInstance;

import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutorMessageCache extends MessageCache {
    private static final Logger logger = LoggerFactory.getLogger(ExecutorMessageCache.class);
    private final Collection<Consumer<Boolean>> onEnableListeners = new ArrayList<>();
    private boolean enabled;

    public ExecutorMessageCache(final HazelcastInstance instance,
                                final ScheduledExecutorService scheduledExecutorService,
                                AdccAgentCacheProperties properties) {
        super(instance, scheduledExecutorService, properties);
        enabled = true;
        instance.getReliableTopic(IS_ENABLED_TOPIC_NAME).addMessageListener(message -> {
            // The message payload is cast and unboxed, so a non-Boolean or null payload throws
            // inside the listener.
            boolean value = (Boolean) message.getMessageObject();
            if (enabled != value) {
                logger.info("Filter is {} now", value ? "enabled" : "disabled");
                enabled = value;
                onEnableListeners.forEach(consumer -> consumer.accept(value));
            }
        });
    }

    @Override
    public boolean isQueryActive(final String key) {
        // Consults the shared map on each call, so it sees ids promoted by any dispatch member.
        return !enabled || activeDistributedMap.containsKey(key);
    }

    public void addOnEnableListener(final Consumer<Boolean> listener) {
        onEnableListeners.add(listener);
    }
}
