/*
 * Registers the data-cleanup job and exposes it through DataCleanupJobService to enable, pause and
 * read its settings. The settings (expire duration, batch size, cron expression) are kept as a
 * DataCleanupJobData object converted to job data by JobDataHelper under JOB_DATA_CONFIG_KEY. On
 * first start the job is created enabled with default settings. Later starts keep the stored
 * schedule and only migrate stored job data through the overridden hook, which the base class also
 * uses when comparing new settings.
 */
package io.arenadata.adcc.scheduler.register;

import io.arenadata.adcc.scheduler.job.DataCleanupJob;
import io.arenadata.adcc.scheduler.job.jobdata.DataCleanupJobData;
import io.arenadata.adcc.scheduler.job.jobdata.JobDataHelper;
import io.arenadata.adcc.scheduler.job.jobdata.JobDataKey;
import io.arenadata.adcc.scheduler.service.DataCleanupJobService;
import io.arenadata.adcc.scheduler.service.dto.DataCleanupJobInfoDto;
import io.arenadata.adcc.scheduler.service.dto.JobInfoDto;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerKey;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class DataCleanupJobRegister
        extends AbstractJobRegister
        implements DataCleanupJobService {

    /**
     * Fires daily at 23:00:00 in the zone that createTrigger sets.
     */
    public static final String CRON_EXPRESSION_DEFAULT = "0 0 23 * * ? *";
    public static final long EXPIRE_DURATION_DEFAULT = 432000000L;
    public static final int BATCH_SIZE_DEFAULT = 500;

    private static final JobKey JOB_KEY = new JobKey("Data cleanup job", "Data cleanup job group");
    private final JobDataHelper jobDataHelper;

    public DataCleanupJobRegister(Scheduler scheduler,
                                  JobDataHelper jobDataHelper) throws SchedulerException {
        super(scheduler, JOB_KEY,
                new TriggerKey("Data cleanup trigger", "Data cleanup trigger group"),
                DataCleanupJob.class,
                "To periodically deleting records according to retention policy");
        this.jobDataHelper = jobDataHelper;

        // Defaults are applied only when the job is absent, so a restart does not overwrite
        // settings saved earlier through enable or pause.
        if (!scheduler.checkExists(JOB_KEY)) {
            DataCleanupJobData dataCleanupJobDataConfig =
                    new DataCleanupJobData(EXPIRE_DURATION_DEFAULT, BATCH_SIZE_DEFAULT, CRON_EXPRESSION_DEFAULT);
            JobDataMap jobDataMap = jobDataHelper.getJobDataMap(dataCleanupJobDataConfig, JobDataKey.JOB_DATA_CONFIG_KEY);
            schedule(true, CRON_EXPRESSION_DEFAULT, jobDataMap);
        } else {
            checkAndUpdateJobDataConfig();
        }
    }

    @Override
    public void enable(String cronExpression, long expireDuration, int batchSize) {
        try {
            DataCleanupJobData dataCleanupJobDataConfig = new DataCleanupJobData(expireDuration, batchSize, cronExpression);
            enableWithCheck(cronExpression, jobDataHelper.getJobDataMap(dataCleanupJobDataConfig, JobDataKey.JOB_DATA_CONFIG_KEY));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    @Override
    public void pause() {
        try {
            super.pause();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public DataCleanupJobInfoDto getInfo() {
        try {
            JobInfoDto info = super.getJobInfo();
            return Optional.ofNullable(info.getJobDataMap())
                    .filter(map -> !map.isEmpty())
                    .map(jobDataMap -> jobDataHelper.getJobDataObj(info.getJobDataMap(), DataCleanupJobData.class, JobDataKey.JOB_DATA_CONFIG_KEY))
                    .map(dataCleanupJobData ->
                            new DataCleanupJobInfoDto(info.isEnabled(),
                                    Optional.ofNullable(info.getCronExpression()).orElseGet(dataCleanupJobData::getCronExpression),
                                    dataCleanupJobData.getExpireDuration(),
                                    dataCleanupJobData.getBatchSize()))
                    .orElseGet(() -> new DataCleanupJobInfoDto(
                            info.isEnabled(),
                            Optional.ofNullable(info.getCronExpression()).orElse(CRON_EXPRESSION_DEFAULT),
                            EXPIRE_DURATION_DEFAULT,
                            BATCH_SIZE_DEFAULT)
                    );
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new DataCleanupJobInfoDto(false, CRON_EXPRESSION_DEFAULT, EXPIRE_DURATION_DEFAULT, BATCH_SIZE_DEFAULT);
        }
    }

    @Override
    protected JobDataMap checkAndMigrateJobDataConfigMap(JobDataMap jobDataMap) {
        return jobDataHelper.actualizeJobDataMap(jobDataMap, DataCleanupJobData.class, JobDataKey.JOB_DATA_CONFIG_KEY);
    }
}
