/*
 * Reads data cleanup settings from a job data map under fixed space-separated keys, or builds such
 * a map from plain values; JobDataMigrator reads legacy maps through it.
 */
package io.arenadata.adcc.scheduler.job.mapper;

import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.quartz.JobDataMap;

@Deprecated
@Getter
@RequiredArgsConstructor
public class DataCleanupJobDataMapper {
    private static final String EXPIRE_DURATION_KEY = "expire duration";
    private static final String BATCH_SIZE_KEY = "batch size";
    private static final String CRON_EXPRESSION = "cron expression";

    private final JobDataMap jobDataMap;

    /**
     * Builds a new map in the same layout that the getters read.
     */
    public DataCleanupJobDataMapper(
            long expireDuration,
            int batchSize,
            String cronExpression
    ) {
        // Map.of rejects null values, so a null cron expression throws NullPointerException here.
        this.jobDataMap = new JobDataMap(Map.of(
                EXPIRE_DURATION_KEY, expireDuration,
                BATCH_SIZE_KEY, batchSize,
                CRON_EXPRESSION, cronExpression
        ));
    }

    public long getExpireDurationMs() {
        return jobDataMap.getLong(EXPIRE_DURATION_KEY);
    }

    public int getBatchSize() {
        return jobDataMap.getInt(BATCH_SIZE_KEY);
    }

    public String getCronExpression() {
        return jobDataMap.getString(CRON_EXPRESSION);
    }
}
