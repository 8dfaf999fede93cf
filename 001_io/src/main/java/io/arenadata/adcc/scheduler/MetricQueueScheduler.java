/*
 * Each tick polls one batch from metricQueue and one from metricDlq and hands each batch to every
 * executor. The executors for one batch run in parallel, and exceptions are logged at two levels.
 */
package io.arenadata.adcc.scheduler;

import io.arenadata.adcc.component.MetricQueue;
import io.arenadata.adcc.dto.BatchRecordsDto;
import io.arenadata.adcc.executor.Executor;

import java.util.Collection;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@EnableScheduling
@RequiredArgsConstructor
public class MetricQueueScheduler {

    private final MetricQueue metricQueue;
    private final MetricQueue metricDlq;
    private final Collection<Executor<BatchRecordsDto>> executors;

    @Scheduled(fixedDelayString = "${adcc.queue.delay}")
    public void scheduleQueueService() {
        try {
            // Stream.of evaluates both polls before any executor runs. The parallel forEach blocks
            // until it is done, so all executors finish the metricQueue batch before the metricDlq
            // batch starts.
            Stream.of(this.metricQueue.poll(), this.metricDlq.poll())
                    .forEach(batchRecordsDto -> executors.parallelStream().forEach(
                            executor -> {
                                try {
                                    executor.execute(batchRecordsDto);
                                } catch (Exception e) {
                                    // Only the message is logged here. A failing executor does not
                                    // stop the other executors or the second batch.
                                    log.error(e.getMessage());
                                }
                            })
                    );
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
}
