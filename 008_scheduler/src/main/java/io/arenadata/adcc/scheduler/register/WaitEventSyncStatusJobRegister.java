/*
 * Registers the Quartz job that runs WaitEventSyncStatusJob and schedules it during construction.
 * The enabled flag and the cron expression come from WaitEventSyncStatusJobProperties and are
 * handed unchanged to the base schedule method.
 */
package io.arenadata.adcc.scheduler.register;

import io.arenadata.adcc.scheduler.configuration.properties.job.WaitEventSyncStatusJobProperties;
import io.arenadata.adcc.scheduler.job.WaitEventSyncStatusJob;

import lombok.extern.slf4j.Slf4j;

import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class WaitEventSyncStatusJobRegister extends AbstractJobRegister {

    public WaitEventSyncStatusJobRegister(Scheduler scheduler,
                                   WaitEventSyncStatusJobProperties waitEventSyncStatusJobProperties) {
        super(
                scheduler,
                new JobKey("Sync queries and txn statuses with wait events", "Sync queries and txn statuses with wait events group"),
                new TriggerKey("Sync queries and txn statuses with wait events trigger", "Sync queries and txn statuses with wait events trigger group"),
                WaitEventSyncStatusJob.class,
                "To periodically examine and actualize the status of currently running queries and txn according to the wait events."
        );
        // Read once at bean creation; this class does not check the cron before passing it on, so
        // a bad expression shows up only from the schedule call.
        schedule(waitEventSyncStatusJobProperties.isEnabled(), waitEventSyncStatusJobProperties.getCronExpression());
    }
}
