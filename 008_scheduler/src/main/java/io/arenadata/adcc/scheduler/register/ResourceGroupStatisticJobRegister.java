/*
 * Registers the Quartz job that runs ResourceGroupStatisticJob and schedules it as soon as the
 * bean is built. Both the enabled flag and the cron expression come from
 * ResourceGroupStatisticJobProperties.
 */
package io.arenadata.adcc.scheduler.register;

import io.arenadata.adcc.scheduler.configuration.properties.job.ResourceGroupStatisticJobProperties;
import io.arenadata.adcc.scheduler.job.ResourceGroupStatisticJob;

import lombok.extern.slf4j.Slf4j;

import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ResourceGroupStatisticJobRegister extends AbstractJobRegister {

    public ResourceGroupStatisticJobRegister(Scheduler scheduler,
                                             ResourceGroupStatisticJobProperties properties) {
        super(
                scheduler,
                new JobKey("Save resource group statistic job", "Save resource group statistic job group"),
                new TriggerKey("Save resource group statistic trigger", "Save resource group statistic trigger group"),
                ResourceGroupStatisticJob.class,
                "Save resource group statistic"
        );

        // Both values are read once, at construction, and handed to the base schedule method
        // unchanged; this class does no check on the cron itself.
        schedule(properties.isEnabled(), properties.getCronExpression());
    }
}
