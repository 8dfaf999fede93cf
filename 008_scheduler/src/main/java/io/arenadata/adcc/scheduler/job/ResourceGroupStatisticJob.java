/*
 * Quartz job that asks the resource group service to export data from the clusters, stamped with
 * the current time of the shared system clock. Runs do not overlap, and the base class records
 * history.
 */
package io.arenadata.adcc.scheduler.job;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.scheduler.dao.JobHistoryDao;
import io.arenadata.adcc.scheduler.resourcegroups.ResourceGroupService;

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
public class ResourceGroupStatisticJob extends AbstractJob{

    @Autowired
    private ResourceGroupService resourceGroupService;

    public ResourceGroupStatisticJob(JobHistoryDao jobHistoryDao, ResourceGroupService resourceGroupService) {
        super(jobHistoryDao);
        this.resourceGroupService = resourceGroupService;
    }

    @Override
    protected void exec(JobExecutionContext jobExecutionContext) {
        // Unlike NodeStatisticJob, the time is passed untruncated, keeping seconds and fractions.
        resourceGroupService.exportDataFromClusters(LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK));
    }
}
