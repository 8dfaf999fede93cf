/*
 * Runs every state manager's refresh on a private scheduled thread, starting one period after
 * construction, until close() stops it.
 */
package io.arenadata.adcc.agent.olap;

import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;
import io.arenadata.adcc.agent.utils.AdccThreadFactory;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every queryIdCache.scheduleMs milliseconds makes the state managers activate the objects that
 * have run long enough without finishing.
 */
public class ActiveObjectRefresher implements AutoCloseable {
    private static final Logger logger = LoggerFactory.getLogger(ActiveObjectRefresher.class);

    /**
     * One thread, so refreshes never overlap each other.
     */
    private final ScheduledExecutorService executorService =
            Executors.newSingleThreadScheduledExecutor(new AdccThreadFactory("ActiveObjectRefresher"));

    public ActiveObjectRefresher(final List<ObjectStateManager<?>> stateManagers,
                                 final AdccAgentCacheProperties properties) {
        final int scheduleMs = properties.getQueryIdCache().getScheduleMs();
        // With a fixed delay, each run starts scheduleMs after the previous one ended, e.g. a 300
        // ms refresh with scheduleMs 1000 repeats every 1300 ms. Catching per manager keeps one
        // failure from skipping the others, and from ending the schedule, since an exception
        // escaping the task stops all later runs.
        executorService.scheduleWithFixedDelay(() -> stateManagers.forEach(stateManager -> {
            try {
                stateManager.refresh();
            } catch (Exception e) {
                logger.error("Error refreshing active objects", e);
            }
        }), scheduleMs, scheduleMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() {
        // Interrupts a refresh in progress and cancels later runs; the refresher cannot be
        // restarted.
        executorService.shutdownNow();
    }
}
