/*
 * Holds the shared Quartz logic for registering one job under a fixed job key and trigger key.
 * Subclasses pass the keys, job class and description in their constructors and then call schedule
 * or enableWithCheck. Enabling creates the durable job and its trigger, adds a missing trigger, or
 * replaces the trigger when its cron expression, interval, job data or enabled state differs.
 * Disabling only pauses the trigger. Job data stored in the scheduler can be migrated through an
 * overridable hook, which checkAndUpdateJobDataConfig applies on startup and isJobConfigChanged
 * applies when comparing.
 */
package io.arenadata.adcc.scheduler.register;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.scheduler.service.dto.JobInfoDto;

import java.util.Optional;
import java.util.TimeZone;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

@Slf4j
@RequiredArgsConstructor
public abstract class AbstractJobRegister {
    private final Scheduler scheduler;
    private final JobKey jobKey;
    private final TriggerKey triggerKey;
    private final Class<? extends Job> job;
    private final String description;

    /**
     * Enabling creates or updates the schedule, while disabling pauses the trigger and leaves the
     * job and trigger stored. Checked scheduler errors are logged and rethrown unchecked.
     */
    protected synchronized void schedule(boolean isEnabled, String cronExpression, JobDataMap jobDataMap) {
        try {
            if (isEnabled) {
                enableWithCheck(cronExpression, jobDataMap);
            } else {
                pause();
            }
        } catch (SchedulerException e) {
            log.error(e.getMessage(), e);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * A null map becomes an empty map in createTrigger, and isJobConfigChanged treats it as no
     * change.
     */
    protected void schedule(boolean isEnabled, String cronExpression) {
        schedule(isEnabled, cronExpression, null);
    }

    /**
     * A no-op when the trigger does not exist yet.
     */
    protected synchronized void pause() throws SchedulerException {
        if (scheduler.checkExists(triggerKey)) {
            scheduler.pauseTrigger(triggerKey);
        }
    }

    /**
     * There are three cases: job and trigger both exist (compare and maybe replace the trigger),
     * the job exists alone (add a trigger), or neither exists (store both). The middle case relies
     * on the job being durable.
     */
    protected synchronized void enableWithCheck(String cronExpression, JobDataMap jobDataMap) throws SchedulerException {
        if (scheduler.checkExists(jobKey)) {
            if (scheduler.checkExists(triggerKey)) {
                updateTrigger(cronExpression, jobDataMap);
            } else {
                scheduler.scheduleJob(createTrigger(cronExpression, jobDataMap));
                log.info("Enabled {}", triggerKey.getName());
            }
        } else {
            scheduler.scheduleJob(createJobDetail(), createTrigger(cronExpression, jobDataMap));
            log.info("Create job {}", jobKey.getName());
        }
    }

    /**
     * Mirrors the cron variant for simple repeating triggers, with the interval given in seconds.
     */
    protected synchronized void enableWithCheck(int interval) throws SchedulerException {
        if (scheduler.checkExists(jobKey)) {
            if (scheduler.checkExists(triggerKey)) {
                changeInterval(interval);
            } else {
                scheduler.scheduleJob(createTrigger(interval));
                log.info("Enabled {}", triggerKey.getName());
            }
        } else {
            scheduler.scheduleJob(createJobDetail(), createTrigger(interval));
            log.info("Create job {}", jobKey.getName());
        }
    }

    /**
     * Values from the job detail's data are added after the trigger's data, so they win on equal
     * keys. The cron expression stays null when no trigger exists.
     */
    protected synchronized JobInfoDto getJobInfo() throws SchedulerException {
        String cronExpression = null;
        JobDataMap jobDataMap = new JobDataMap();
        Trigger trigger = scheduler.getTrigger(triggerKey);
        if (trigger != null) {
            jobDataMap.putAll(trigger.getJobDataMap());
            CronTrigger cronTrigger = (CronTrigger) trigger;
            cronExpression = cronTrigger.getCronExpression();
        }
        JobDetail jobDetail = scheduler.getJobDetail(jobKey);
        if (jobDetail != null) {
            jobDataMap.putAll(jobDetail.getJobDataMap());
        }
        return new JobInfoDto(isTriggerEnabled(), cronExpression, jobDataMap);
    }

    /**
     * BLOCKED still counts as enabled. A null state or any other listed state counts as disabled.
     */
    private boolean isTriggerEnabled() throws SchedulerException {
        final Trigger.TriggerState state = scheduler.getTriggerState(triggerKey);
        if (state == null) {
            return false;
        }
        switch (state) {
            case NORMAL:
            case BLOCKED: return true;
            case PAUSED:
            case COMPLETE:
            case ERROR:
            case NONE: return false;
            default: throw new IncompatibleClassChangeError();
        }
    }

    /**
     * Replacing the trigger with a new one also resumes a paused trigger. When nothing differs and
     * the trigger is running, the existing trigger is kept with its fire times.
     */
    private void updateTrigger(String cronExpression, JobDataMap jobDataMap) throws SchedulerException {
        Trigger trigger = scheduler.getTrigger(triggerKey);
        if (trigger == null) {
            return;
        }

        CronTrigger cronTrigger = (CronTrigger) trigger;
        boolean cronChanged = !cronExpression.equals(cronTrigger.getCronExpression());
        boolean jobConfigChanged = isJobConfigChanged(trigger.getJobDataMap(), jobDataMap);

        if (cronChanged || jobConfigChanged || !isTriggerEnabled()) {
            scheduler.rescheduleJob(triggerKey, createTrigger(cronExpression, jobDataMap));
            log.info(
                "Updated trigger for job {}: cronChanged={}, jobConfigChanged={}",
                jobKey.getName(), cronChanged, jobConfigChanged
            );
        }
    }

    /**
     * Compares against the migrated form of the stored data, so stored data in an older form that
     * migrates to the new map does not force a reschedule. A missing or empty new map never counts
     * as a change, and an empty stored map with a non-empty new map always does.
     */
    private boolean isJobConfigChanged(JobDataMap currentJobDataMap, JobDataMap newJobDataMap) {
        if (newJobDataMap == null || newJobDataMap.isEmpty()) {
            return false;
        }

        if (currentJobDataMap == null || currentJobDataMap.isEmpty()) {
            return true;
        }

        JobDataMap migrated = checkAndMigrateJobDataConfigMap(currentJobDataMap);

        return !newJobDataMap.getWrappedMap().equals(migrated.getWrappedMap());
    }

    private void changeInterval(int interval) throws SchedulerException {
        Trigger trigger = scheduler.getTrigger(triggerKey);
        if (trigger != null) {
            SimpleTrigger simpleTrigger = (SimpleTrigger) trigger;
            // the repeat interval of the trigger is kept in milliseconds; a paused trigger is
            // replaced too, which turns it back on, as updateTrigger does for cron triggers
            if (interval * 1000L != simpleTrigger.getRepeatInterval() || !isTriggerEnabled()) {
                // The job survives the brief gap without a trigger because createJobDetail stores
                // it durably.
                scheduler.unscheduleJob(triggerKey);
                scheduler.scheduleJob(createTrigger(interval));
                log.info("Change interval {} for job {}", interval, jobKey.getName());
            }
        }
    }

    /**
     * storeDurably keeps the job stored while it has no trigger. enableWithCheck's trigger-only
     * branch and changeInterval depend on this.
     */
    private JobDetail createJobDetail() {
        return JobBuilder
            .newJob(job)
            .storeDurably(true)
            .withIdentity(jobKey)
            .build();
    }

    /**
     * The do-nothing misfire policy skips runs missed while the scheduler was down and waits for
     * the next scheduled time. Times are read in the CommonConfiguration.ZONE_OFFSET zone.
     */
    private Trigger createTrigger(String cronExpression, JobDataMap jobDataMap) {
        return TriggerBuilder
            .newTrigger()
            .forJob(jobKey)
            .withIdentity(triggerKey)
            .withDescription(description)
            .withSchedule(
                CronScheduleBuilder.cronSchedule(cronExpression)
                    .withMisfireHandlingInstructionDoNothing()
                    .inTimeZone(TimeZone.getTimeZone(CommonConfiguration.ZONE_OFFSET))
            )
            .usingJobData(Optional.ofNullable(jobDataMap).orElseGet(JobDataMap::new))
            .build();
    }

    /**
     * The trigger repeats every interval seconds with no end and carries no job data.
     */
    private Trigger createTrigger(int interval) {
        return TriggerBuilder
            .newTrigger()
            .forJob(jobKey)
            .withIdentity(triggerKey)
            .withDescription(description)
            .withSchedule(SimpleScheduleBuilder.repeatSecondlyForever(interval))
            .build();
    }

    /**
     * Runs only when both the job and the trigger exist. Trigger data and job detail data are
     * merged, with the job detail winning, then migrated and compared with the trigger's own data.
     * A difference reschedules with the same cron expression.
     */
    protected void checkAndUpdateJobDataConfig() throws SchedulerException {
        if (!scheduler.checkExists(jobKey) || !scheduler.checkExists(triggerKey)) {
            return;
        }
        JobDataMap jobDataMap = new JobDataMap();
        Trigger trigger = scheduler.getTrigger(triggerKey);
        JobDataMap triggerJobDataMap = trigger.getJobDataMap();
        jobDataMap.putAll(triggerJobDataMap);
        Optional.ofNullable(scheduler.getJobDetail(jobKey)).ifPresent(jobDetail -> jobDataMap.putAll(jobDetail.getJobDataMap()));
        if (!jobDataMap.isEmpty()) {
            try {
                JobDataMap migratedJobDataMap = checkAndMigrateJobDataConfigMap(jobDataMap);
                if (!migratedJobDataMap.getWrappedMap().equals(triggerJobDataMap.getWrappedMap())) {
                    Trigger.TriggerState state = scheduler.getTriggerState(triggerKey);
                    CronTrigger cronTrigger = (CronTrigger) trigger;
                    scheduler.rescheduleJob(triggerKey, createTrigger(cronTrigger.getCronExpression(), migratedJobDataMap));
                    // A rescheduled trigger starts in the normal state, so the earlier pause is
                    // applied again to keep a disabled job disabled.
                    if (state == Trigger.TriggerState.PAUSED) {
                        scheduler.pauseTrigger(triggerKey);
                    }
                    log.info("Updated trigger job data config for job {}", job.getName());
                }
            } catch (Exception e) {
                // Failures are only logged, so a migration problem does not stop the caller, such
                // as a subclass constructor.
                log.warn("Failed to update trigger job data config for job {}", job.getName());
            }
        }
    }

    /**
     * The default keeps the data as is; subclasses override this to convert stored data to their
     * current form.
     */
    protected JobDataMap checkAndMigrateJobDataConfigMap(JobDataMap jobDataMap) {
        return jobDataMap;
    }
}
