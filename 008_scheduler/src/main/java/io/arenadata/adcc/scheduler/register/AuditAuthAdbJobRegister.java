/*
 * Registers the audit-auth job at construction, with the enabled flag and cron expression read
 * from application properties. The trigger gets no job data.
 */
package io.arenadata.adcc.scheduler.register;

import io.arenadata.adcc.scheduler.job.AuditAuthAdbJob;

import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AuditAuthAdbJobRegister extends AbstractJobRegister {

    public AuditAuthAdbJobRegister(
        Scheduler scheduler,
        @Value("${application.job.audit-auth-adb.enabled}") boolean enabled,
        @Value("${application.job.audit-auth-adb.cron-expression}") String cronExpression) {

        super(scheduler,
            new JobKey("Audit auth adb job", "Audit auth adb job group"),
            new TriggerKey("Audit auth adb trigger", "Audit auth adb trigger group"),
            AuditAuthAdbJob.class,

            "Storing information about failed adb login");

        schedule(enabled, cronExpression);
    }
}
