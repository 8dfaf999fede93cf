/*
 * Quartz job that calls the audit service's save with no arguments on each fire. The base class
 * records the run's history, and @DisallowConcurrentExecution stops runs of the same job detail
 * from overlapping.
 */
package io.arenadata.adcc.scheduler.job;

import io.arenadata.adcc.scheduler.dao.JobHistoryDao;
import io.arenadata.adcc.scheduler.service.AuditAuthAdbService;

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
public class AuditAuthAdbJob extends AbstractJob {

    @Autowired
    private AuditAuthAdbService auditAuthAdbService;

    /**
     * Used when wiring by constructor; the no-arg constructor relies on field injection instead.
     */
    public AuditAuthAdbJob(JobHistoryDao jobHistoryDao, AuditAuthAdbService auditAuthAdbService) {
        super(jobHistoryDao);
        this.auditAuthAdbService = auditAuthAdbService;
    }

    @Override
    protected void exec(JobExecutionContext jobExecutionContext) {
        auditAuthAdbService.save();
    }
}
