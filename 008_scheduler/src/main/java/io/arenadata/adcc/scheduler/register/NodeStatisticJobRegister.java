/*
 * Registers the Quartz job that runs NodeStatisticJob and schedules it in the constructor with a
 * fixed cron. Whether it is active comes from application.job.node-statistic.enabled, which must
 * resolve or Spring fails to create the bean.
 */
package io.arenadata.adcc.scheduler.register;

import io.arenadata.adcc.scheduler.job.NodeStatisticJob;

import lombok.extern.slf4j.Slf4j;

import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class NodeStatisticJobRegister extends AbstractJobRegister {
    public NodeStatisticJobRegister(Scheduler scheduler,
                                    @Value("${application.job.node-statistic.enabled}") boolean isEnabled) {
        super(
                scheduler,
                new JobKey("Node type activity statistic job", "Node type activity statistic job group"),
                new TriggerKey("Node type activity statistic trigger", "Node type activity statistic trigger group"),
                NodeStatisticJob.class,
                "The node type statistic collection job"
        );

        // Quartz cron that fires at second 0 of every minute.
        schedule(isEnabled, "0 0/1 * * * ? *");
    }
}
