/*
 * Registers the Quartz job that runs SystemMetricsJob and schedules it at construction. The cron
 * is derived from the configured bucket range, and a SystemMetricsJobData holding the maximum
 * bucket interval is encoded into the job data map under JOB_DATA_CONFIG_KEY. Stored maps are
 * migrated through jobDataHelper with the same type and key.
 */
package io.arenadata.adcc.scheduler.register;

import io.arenadata.adcc.scheduler.configuration.properties.job.SystemMetricsJobProperties;
import io.arenadata.adcc.scheduler.job.SystemMetricsJob;
import io.arenadata.adcc.scheduler.job.jobdata.JobDataHelper;
import io.arenadata.adcc.scheduler.job.jobdata.JobDataKey;
import io.arenadata.adcc.scheduler.job.jobdata.SystemMetricsJobData;

import lombok.extern.slf4j.Slf4j;

import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class SystemMetricsJobRegister extends AbstractJobRegister {
    private final JobDataHelper jobDataHelper;

    public SystemMetricsJobRegister(Scheduler scheduler,
                                    SystemMetricsJobProperties systemMetricsJobProperties,
                                    JobDataHelper jobDataHelper) {
        super(
                scheduler,
                new JobKey("System metrics move job", "System metrics move job group"),
                new TriggerKey("System metrics move trigger", "System metrics move trigger group"),
                SystemMetricsJob.class,
                "Move aggregated system metrics from Metrics database to Query database"
        );
        // Set after super(...) returns and before schedule runs; during the super call this field
        // is still null, and the override below reads it.
        this.jobDataHelper = jobDataHelper;
        schedule(
                systemMetricsJobProperties.isEnabled(),
                getCron(systemMetricsJobProperties.getBucketRange()),
                jobDataHelper.getJobDataMap(
                        new SystemMetricsJobData(systemMetricsJobProperties.getMaxBucketInterval()),
                        JobDataKey.JOB_DATA_CONFIG_KEY
                )
        );
    }

    @Override
    protected JobDataMap checkAndMigrateJobDataConfigMap(JobDataMap jobDataMap) {
        return jobDataHelper.actualizeJobDataMap(jobDataMap, SystemMetricsJobData.class, JobDataKey.JOB_DATA_CONFIG_KEY);
    }

    private String getCron(final int bucketRange) {
        if (bucketRange < 1 || bucketRange > 10) {
            throw new IllegalArgumentException("application.job.system-metrics.bucket-range can be > 0 and < 11");
        }
        return String.format("*/%d * * * * ? *", 5 * bucketRange);
    }
}
