/*
 * Holds either the max bucket interval (config) or the last bucket id (state); each constructor
 * sets one field and leaves the other null, and unknown JSON properties are skipped on read.
 */
package io.arenadata.adcc.scheduler.job.jobdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
public class SystemMetricsJobData {
    private Integer maxBucketInterval;
    private Long lastBucketId;

    public SystemMetricsJobData(int maxBucketInterval) {
        this.maxBucketInterval = maxBucketInterval;
    }

    public SystemMetricsJobData(long lastBucketId) {
        this.lastBucketId = lastBucketId;
    }
}
