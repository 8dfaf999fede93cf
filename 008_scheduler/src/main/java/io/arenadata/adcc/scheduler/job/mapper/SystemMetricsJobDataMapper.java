/*
 * Reads and writes system metrics job settings in a job data map under fixed space-separated keys;
 * JobDataMigrator reads legacy maps through it.
 */
package io.arenadata.adcc.scheduler.job.mapper;

import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.quartz.JobDataMap;

@Deprecated
@Getter
@RequiredArgsConstructor
public class SystemMetricsJobDataMapper {
    private static final String LAST_BUCKET_ID = "last bucket id";
    private static final String MAX_BUCKET_INTERVAL = "max bucket interval";

    private final JobDataMap jobDataMap;

    public SystemMetricsJobDataMapper(int maxBucketInterval) {
        // At first only the interval is present; the last bucket id is added later through
        // setLastBucketId.
        this.jobDataMap = new JobDataMap(Map.of(
                MAX_BUCKET_INTERVAL, maxBucketInterval
        ));
    }

    public Long getLastBucketId() {
        // Returns null instead of failing when the key is absent, so callers that unbox the result
        // need the key to be present.
        return jobDataMap.containsKey(LAST_BUCKET_ID) ? jobDataMap.getLong(LAST_BUCKET_ID) : null;
    }

    public void setLastBucketId(long lastBucketId) {
        jobDataMap.put(LAST_BUCKET_ID, lastBucketId);
    }

    public int getMaxBucketInterval() {
        return jobDataMap.getInt(MAX_BUCKET_INTERVAL);
    }
}
