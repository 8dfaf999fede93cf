/*
 * Quartz job, never run concurrently, that passes UpdateStatusService.update the interval in
 * seconds that AbstractJob derives from the execution context, logging start and finish at debug
 * level.
 */
package io.arenadata.adcc.scheduler.job;

import io.arenadata.adcc.scheduler.dao.JobHistoryDao;
import io.arenadata.adcc.scheduler.service.UpdateStatusService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@DisallowConcurrentExecution
@RequiredArgsConstructor
public class UpdateStatusJob extends AbstractJob {

    @Autowired
    private UpdateStatusService updateStatusService;

    public UpdateStatusJob(JobHistoryDao jobHistoryDao,
                           UpdateStatusService updateStatusService) {
        super(jobHistoryDao);
        this.updateStatusService = updateStatusService;
    }

    @Override
    public void exec(JobExecutionContext jobExecutionContext) {
        log.debug("Started queries update status job");
        // The interval comes from the firing context on each run, so changing the trigger schedule
        // changes the value the service receives without touching this class.
        updateStatusService.update(getIntervalInSeconds(jobExecutionContext));
        log.debug("Finished queries update status job");
    }
}
