/*
 * Registers the Quartz job that runs UpdateStatusJob and schedules it from the constructor. The
 * enabled flag and the cron expression both come from UpdateStatusJobProperties.
 */
package io.arenadata.adcc.scheduler.register;

import io.arenadata.adcc.scheduler.configuration.properties.job.UpdateStatusJobProperties;
import io.arenadata.adcc.scheduler.job.UpdateStatusJob;

import lombok.extern.slf4j.Slf4j;

import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class UpdateStatusJobRegister extends AbstractJobRegister {

    public UpdateStatusJobRegister(Scheduler scheduler,
                                   UpdateStatusJobProperties properties) {
        super(
                scheduler,
                new JobKey("Queries and transactions update status job", "Queries and transactions update status job group"),
                new TriggerKey("Queries and transactions update status trigger", "Queries and transactions update status trigger group"),
                UpdateStatusJob.class,
                "To periodically examine and actualize the status of currently running queries and transactions."
        );
        // Called once, at bean creation; both values go to the base schedule method as they are,
        // with no check of the cron in this class.
        schedule(properties.isEnabled(), properties.getCronExpression());
    }
}
