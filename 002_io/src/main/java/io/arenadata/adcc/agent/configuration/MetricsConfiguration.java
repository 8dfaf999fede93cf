/*
 * Builds the agent's metrics provider from four inputs: total physical memory, a cache expiry
 * count derived from process-metric timing, a supplier of OS processes filtered by a regular
 * expression, and the GP metrics processor bean.
 */
package io.arenadata.adcc.agent.configuration;

import io.arenadata.adcc.agent.metrics.AdccMetrcisProviderImpl;
import io.arenadata.adcc.agent.metrics.AdccMetricsProvider;
import io.arenadata.adcc.agent.metrics.GpMetricsProcessor;
import io.arenadata.adcc.agent.metrics.oshi.OSProcessSupplierImpl;
import io.arenadata.adcc.agent.metrics.oshi.SystemInfoExtended;
import io.arenadata.adcc.agent.metrics.service.GpMetricsProcessorImpl;
import io.arenadata.adcc.agent.properties.ProcessMetricExecutorProperties;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Metrics configuration of Adcc agent
 */
@Configuration
public class MetricsConfiguration {
    private static final Logger log = LoggerFactory.getLogger(MetricsConfiguration.class);

    @Bean
    public AdccMetricsProvider getAdccMetricsProvider(
            SystemInfoExtended systemInfo,
            ProcessMetricExecutorProperties properties) {
        return new AdccMetrcisProviderImpl(
                systemInfo.getHardware().getMemory().getTotal(),
                getCacheMaxExpirationCounter(properties),
                new OSProcessSupplierImpl(systemInfo, Pattern.compile(".*postgres.*con.*")),
                getGpMetricsProcessor());
    }

    @Bean
    public GpMetricsProcessor getGpMetricsProcessor() {
        return new GpMetricsProcessorImpl();
    }


    /**
     * Converts the expiration timeout into a number of query intervals, using 15 s and 5 s when a
     * property is 0. The defaults give 15 / 5 = 3, and 60 s over 7 s truncates to 8.
     */
    private int getCacheMaxExpirationCounter(ProcessMetricExecutorProperties properties) {
        int ttl = properties.getProcessCacheExpirationTimeoutInSeconds();
        if (ttl == 0) ttl = 15;
        int interval = properties.getQueryIntervalInSeconds();
        if (interval == 0) interval = 5;

        return ttl / interval;
    }

}
