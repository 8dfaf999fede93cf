/*
 * Quartz job that collects node activity statistics for the current minute. It logs at debug level
 * how long collection took, measured on the same shared clock. Runs do not overlap, and the base
 * class records history.
 */
package io.arenadata.adcc.scheduler.job;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.scheduler.dao.JobHistoryDao;
import io.arenadata.adcc.scheduler.service.NodeStatisticService;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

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
public class NodeStatisticJob extends AbstractJob {

    @Autowired
    private NodeStatisticService nodeStatisticService;

    public NodeStatisticJob(JobHistoryDao jobHistoryDao, NodeStatisticService nodeStatisticService) {
        super(jobHistoryDao);
        this.nodeStatisticService = nodeStatisticService;
    }

    @Override
    protected void exec(JobExecutionContext jobExecutionContext) {
        Clock clock = CommonConfiguration.SYSTEM_CLOCK;
        long startMillis = clock.millis();
        // The timestamp is cut to the minute, so 10:15:42.7 becomes 10:15:00 and runs within the
        // same minute pass the same value.
        nodeStatisticService.collect(LocalDateTime.now(clock).truncatedTo(ChronoUnit.MINUTES));
        long duration = clock.millis() - startMillis;
        log.debug("The node type activity statistic collection job finished in {} ms", duration);
    }
}
