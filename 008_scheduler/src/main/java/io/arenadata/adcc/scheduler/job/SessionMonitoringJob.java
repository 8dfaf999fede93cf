/*
 * Quartz job that runs the session monitoring service once per fire, taking no input from the job
 * context. Runs of the same job detail never overlap, Quartz persists the detail's data after each
 * run, and the base class records history.
 */
package io.arenadata.adcc.scheduler.job;

import io.arenadata.adcc.scheduler.dao.JobHistoryDao;
import io.arenadata.adcc.scheduler.service.SessionMonitoringService;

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
public class SessionMonitoringJob extends AbstractJob {

    @Autowired
    private SessionMonitoringService sessionMonitoringService;

    /**
     * Used for constructor wiring; the no-arg path relies on field injection.
     */
    public SessionMonitoringJob(JobHistoryDao jobHistoryDao, SessionMonitoringService sessionMonitoringService) {
        super(jobHistoryDao);
        this.sessionMonitoringService = sessionMonitoringService;
    }

    @Override
    protected void exec(JobExecutionContext jobExecutionContext) {
        sessionMonitoringService.execute();
    }
}
