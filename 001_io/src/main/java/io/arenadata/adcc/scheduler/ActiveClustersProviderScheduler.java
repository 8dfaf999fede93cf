/*
 * Periodically asks the active clusters provider to refresh, on a fixed delay set in seconds by
 * configuration, and logs any exception with its stack trace.
 */
package io.arenadata.adcc.scheduler;

import io.arenadata.adcc.provider.ActiveClustersProvider;

import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@EnableScheduling
@RequiredArgsConstructor
public class ActiveClustersProviderScheduler {
    private final ActiveClustersProvider activeClustersProvider;

    /**
     * A fixed delay counts from the end of the previous run, so a slow refresh never overlaps the
     * next one.
     */
    @Scheduled(fixedDelayString = "${server.active-clusters-update-delay-sec}",
            timeUnit = TimeUnit.SECONDS)
    public void update() {
        try {
            this.activeClustersProvider.update();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
}
