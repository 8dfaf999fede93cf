/*
 * Quartz job that reads its cleanup settings from the job data and asks the cleanup service to
 * remove data older than the configured expiry, in batches of the configured size. Runs do not
 * overlap, and the base class records each run in job history.
 */
package io.arenadata.adcc.scheduler.job;

import io.arenadata.adcc.scheduler.dao.JobHistoryDao;
import io.arenadata.adcc.scheduler.job.jobdata.DataCleanupJobData;
import io.arenadata.adcc.scheduler.job.jobdata.JobDataHelper;
import io.arenadata.adcc.scheduler.job.jobdata.JobDataKey;
import io.arenadata.adcc.scheduler.service.DataCleanupService;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@DisallowConcurrentExecution
@PersistJobDataAfterExecution
@NoArgsConstructor
@Slf4j
@Component
public class DataCleanupJob extends AbstractJob {

    @Autowired
    private DataCleanupService dataCleanupService;
    @Autowired
    private JobDataHelper jobDataHelper;

    public DataCleanupJob(JobHistoryDao jobHistoryDao, DataCleanupService dataCleanupService, JobDataHelper jobDataHelper) {
        super(jobHistoryDao);
        this.dataCleanupService = dataCleanupService;
        this.jobDataHelper = jobDataHelper;
    }

    @Override
    public void exec(JobExecutionContext jobExecutionContext) {
        // The merged map combines the job detail's data with the trigger's, and Quartz lets
        // trigger values win, so settings under the config key may come from either.
        DataCleanupJobData dataCleanupJobDataConfig = jobDataHelper.getJobDataObj(
                jobExecutionContext.getMergedJobDataMap(),
                DataCleanupJobData.class,
                JobDataKey.JOB_DATA_CONFIG_KEY);
        dataCleanupService.execute(dataCleanupJobDataConfig.getExpireDuration(),
            dataCleanupJobDataConfig.getBatchSize());
    }

}
