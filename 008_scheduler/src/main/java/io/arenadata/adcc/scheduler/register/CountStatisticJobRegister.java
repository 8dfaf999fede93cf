/*
 * Registers the count-statistic job at construction, enabled or paused according to a property, on
 * a fixed cron schedule rather than a configurable one.
 */
package io.arenadata.adcc.scheduler.register;

import io.arenadata.adcc.scheduler.job.CountStatisticJob;

import lombok.extern.slf4j.Slf4j;

import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class CountStatisticJobRegister extends AbstractJobRegister {

    public CountStatisticJobRegister(Scheduler scheduler,
                                     @Value("${application.job.count-statistic.enabled}") boolean isEnabled) {
        super(scheduler, new JobKey("Count statistic move job", "Count statistic job group"),
                new TriggerKey("Count statistic move trigger", "Count statistic trigger group"),
                CountStatisticJob.class,
                "Save the number of requests, transactions by status");

        // In Quartz cron format this fires every five seconds, starting at second 0 of each
        // minute.
        schedule(isEnabled, "0/5 * * * * ? *");
    }
}
