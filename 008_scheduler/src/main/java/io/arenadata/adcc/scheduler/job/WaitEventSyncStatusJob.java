/*
 * Quartz job, never run concurrently, that calls WaitEventService.syncStatusesWithWaitEvents once
 * per firing and logs how long the call took.
 */
package io.arenadata.adcc.scheduler.job;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.scheduler.dao.JobHistoryDao;
import io.arenadata.adcc.scheduler.service.WaitEventService;

import java.time.Clock;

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
public class WaitEventSyncStatusJob extends AbstractJob {

    @Autowired
    private WaitEventService waitEventService;

    public WaitEventSyncStatusJob(JobHistoryDao jobHistoryDao, WaitEventService waitEventService) {
        super(jobHistoryDao);
        this.waitEventService = waitEventService;
    }

    @Override
    public void exec(JobExecutionContext jobExecutionContext) {
        // Timing uses the shared system clock from CommonConfiguration; elapsed time is the
        // difference of two millis readings, and if the sync throws, the duration is not logged.
        Clock clock = CommonConfiguration.SYSTEM_CLOCK;
        long startMillis = clock.millis();
        waitEventService.syncStatusesWithWaitEvents();
        log.debug("The wait event status sync job finished in {} ms", clock.millis() - startMillis);
    }
}
