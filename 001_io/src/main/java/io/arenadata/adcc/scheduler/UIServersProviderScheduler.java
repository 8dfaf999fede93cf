/*
 * Refreshes the UI servers provider on a fixed delay taken from configuration and logs any
 * exception with its stack trace.
 */
package io.arenadata.adcc.scheduler;

import io.arenadata.adcc.provider.UIServersProvider;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@EnableScheduling
@RequiredArgsConstructor
public class UIServersProviderScheduler {
    private final UIServersProvider uiServersProvider;

    /**
     * With no timeUnit set, the delay is read in milliseconds.
     */
    @Scheduled(fixedDelayString = "${adcc.ui.update-servers-delay}")
    public void scheduleUpdate() {
        try {
            this.uiServersProvider.update();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
}
