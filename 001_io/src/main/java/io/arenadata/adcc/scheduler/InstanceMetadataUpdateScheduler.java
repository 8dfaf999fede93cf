/*
 * Periodically pushes instance metadata updates through the update service, passing the configured
 * delay in seconds as the timeout argument, and logs any exception with its stack trace.
 */
package io.arenadata.adcc.scheduler;

import io.arenadata.adcc.service.InstanceMetadataUpdateService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@EnableScheduling
public class InstanceMetadataUpdateScheduler {
    private final InstanceMetadataUpdateService instanceMetadataUpdateService;
    private final int interval;

    public InstanceMetadataUpdateScheduler(final InstanceMetadataUpdateService instanceMetadataUpdateService,
                                           @Value("${eureka.update-delay}") final int interval) {
        this.instanceMetadataUpdateService = instanceMetadataUpdateService;
        // The property is in milliseconds, as the scheduler below reads it. Integer division
        // truncates, so 30000 gives 30, 1500 gives 1 and any value under 1000 gives 0.
        this.interval = interval / 1000;
    }

    @Scheduled(fixedDelayString = "${eureka.update-delay}")
    public void scheduleMetadataUpdate() {
        try {
            this.instanceMetadataUpdateService.update(interval);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
}
