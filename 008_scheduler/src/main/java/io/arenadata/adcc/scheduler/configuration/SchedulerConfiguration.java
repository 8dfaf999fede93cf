/*
 * Declares the scheduler's string decompressor and two fixed-size named thread pools, one for
 * system-metric work and one for exports.
 */
package io.arenadata.adcc.scheduler.configuration;

import io.arenadata.adcc.common.service.Decompressor;
import io.arenadata.adcc.common.service.impl.StringDecompressor;
import io.micrometer.core.instrument.util.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
public class SchedulerConfiguration {

    @Bean
    public Decompressor<String> stringDecompressor() {
        // The raw cast adapts StringDecompressor to the Decompressor<String> return type.
        return (Decompressor) new StringDecompressor();
    }

    @Bean("systemMetricsExecutorService")
    public ExecutorService getSystemMetricExecutorService() {
        return Executors.newFixedThreadPool(3,
                new NamedThreadFactory("system-metric-executor"));
    }

    /**
     * Marked primary so an unqualified ExecutorService injection receives this eight-thread export
     * pool rather than the three-thread metrics pool.
     */
    @Primary
    @Bean("exportExecutorService")
    public ExecutorService getExportExecutorService() {
        return Executors.newFixedThreadPool(8,
                new NamedThreadFactory("export-executor"));
    }
}
