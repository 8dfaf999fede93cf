/*
 * Runs the injected client's updateEnabled call repeatedly on a fixed delay taken from
 * configuration, logging any failure with its stack trace.
 */
package io.arenadata.adcc.agent.scheduler;

import io.arenadata.adcc.agent.grpc.DispatchCacheableQpsLimitAdccClient;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

@Slf4j
@EnableScheduling
@RequiredArgsConstructor
public class UpdateEnableCacheScheduler {

    private static final String NAME = "UpdateEnableCacheScheduler";

    private final DispatchCacheableQpsLimitAdccClient dispatchCacheableQpsLimitAdccClient;

    /**
     * Fixed delay counts from the end of the previous run, so runs never overlap.
     */
    @Scheduled(fixedDelayString = "${adcc-agent.cache.queryIdCache.qpsLimit.updateEnableInterval}")
    public void schedule() {
        try {
            log.trace("Start scheduler {}", NAME);
            dispatchCacheableQpsLimitAdccClient.updateEnabled();
        } catch (Exception ex) {
            // Passing ex as the final argument makes SLF4J log the full stack trace after the
            // message.
            log.error("Error running scheduler {}. {}", NAME, ex.getMessage(), ex);
        }
    }
}
