/*
 * Chooses the implementation of the main metric queue and of the dead-letter queue from the
 * adcc.queue.type and adcc.dlq.type properties. Both default to NONE_BLOCKING_ARRAY. Spring
 * converts the property text to the enum by constant name.
 */
package io.arenadata.adcc.configuration;

import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.component.BaseMetricQueue;
import io.arenadata.adcc.component.BatchingQueueFactory;
import io.arenadata.adcc.component.MetricQueue;
import io.arenadata.adcc.component.RingMetricQueue;
import io.arenadata.adcc.configuration.properties.MetricDlqSizeProperties;
import io.arenadata.adcc.configuration.properties.MetricQueueSizeProperties;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MetricQueueConfiguration {
    /**
     * The limit value is used only by the QUEUE branch. The ring variant takes its capacities from
     * MetricQueueSizeProperties instead.
     */
    @Bean
    MetricQueue metricQueue(
            @Value("${adcc.queue.limit}") final int limit,
            @Qualifier("outCounter") final CounterService<String> outCounter,
            @Value("${adcc.queue.type:NONE_BLOCKING_ARRAY}") final MetricQueueType metricQueueType,
            MetricQueueSizeProperties metricQueueSizeProperties
    ) {
        return switch (metricQueueType) {
            case QUEUE -> new BaseMetricQueue(limit, outCounter);
            // The ring queue is given the per-type size properties, a non-blocking batching
            // factory and the name metric-queue, which distinguishes it from the metric-dlq ring.
            case NONE_BLOCKING_ARRAY -> new RingMetricQueue(
                    metricQueueSizeProperties,
                    outCounter,
                    BatchingQueueFactory.withNonBlocking(),
                    "metric-queue"
            );
            // ARRAY has no case of its own, so a configured value of ARRAY lands here and the
            // exception stops the application context from starting.
            default -> throw new IllegalArgumentException("Unknown queue type: " + metricQueueType);
        };
    }

    @Bean
    MetricQueue metricDlq(
        @Value("${adcc.dlq.limit}") final int limit,
        @Qualifier("outCounter") final CounterService<String> outCounter,
        @Value("${adcc.dlq.type:NONE_BLOCKING_ARRAY}") final MetricQueueType metricQueueType,
        MetricDlqSizeProperties metricDlqSizeProperties
    ) {
        return switch (metricQueueType) {
            case QUEUE -> new BaseMetricQueue(limit, outCounter);
            // The dead-letter ring shares the outCounter bean, but passes it through
            // CounterService.withPostfix with "_DLQ", whereas the main queue uses the counter
            // directly.
            case NONE_BLOCKING_ARRAY -> new RingMetricQueue(
                    metricDlqSizeProperties,
                    CounterService.withPostfix(outCounter, "_DLQ"),
                    BatchingQueueFactory.withNonBlocking(),
                    "metric-dlq"
            );
            default -> throw new IllegalArgumentException("Unknown queue type: " + metricQueueType);
        };
    }

    public enum MetricQueueType {
        QUEUE,
        ARRAY,
        NONE_BLOCKING_ARRAY
    }
}
