/*
 * Binds system-metrics job settings from application.job.system-metrics; unlike the other job
 * properties it carries no cron expression.
 */
package io.arenadata.adcc.scheduler.configuration.properties.job;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("application.job.system-metrics")
@Getter
@Setter
public class SystemMetricsJobProperties {
    private boolean enabled;
    private Integer minQueryDurationSec;
    private Integer bucketRange;
    private Integer maxBucketInterval;
    private Integer bucketSizeSeconds;

    /**
     * A missing, zero or negative bucket size falls back to 5 seconds, e.g. -1 gives 5 and 10
     * stays 10.
     */
    public int getBucketSizeSecondsOrDefault() {
        return bucketSizeSeconds != null && bucketSizeSeconds > 0 ? bucketSizeSeconds : 5;
    }
}
