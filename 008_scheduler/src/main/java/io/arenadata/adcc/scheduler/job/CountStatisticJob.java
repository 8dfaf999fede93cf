/*
 * Quartz job that saves count statistics stamped with the current time of the shared system clock.
 * The base class tracks history, and runs of the same job detail never overlap.
 */
package io.arenadata.adcc.scheduler.job;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.scheduler.dao.JobHistoryDao;
import io.arenadata.adcc.scheduler.service.CountStatisticService;

import java.time.LocalDateTime;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@DisallowConcurrentExecution
@NoArgsConstructor
@Slf4j
@Component
public class CountStatisticJob extends AbstractJob {

    @Autowired
    private CountStatisticService countStatisticService;

    public CountStatisticJob(JobHistoryDao jobHistoryDao, CountStatisticService countStatisticService) {
        super(jobHistoryDao);
        this.countStatisticService = countStatisticService;
    }

    @Override
    protected void exec(JobExecutionContext jobExecutionContext) {
        // The timestamp comes from CommonConfiguration.SYSTEM_CLOCK, not the default zone clock,
        // so it follows whatever clock that configuration supplies.
        countStatisticService.save(LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK));
    }
}
