/*
 * Runs every sending executor in parallel on each tick, using the same delay property as the
 * metric queue scheduler but on a schedule of its own.
 */
package io.arenadata.adcc.scheduler;

import io.arenadata.adcc.executor.SendingExecutor;

import java.util.Collection;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@EnableScheduling
@RequiredArgsConstructor
public class SendingExecutorScheduler {

    private final Collection<SendingExecutor> sendingExecutors;

    @Scheduled(fixedDelayString = "${adcc.queue.delay}")
    public void scheduleExecute() {
        try {
            // An exception from any executor propagates out of the forEach and is logged once by
            // the catch below.
            sendingExecutors.parallelStream().forEach(SendingExecutor::execute);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
}
