/*
 * Immutable job summary that pairs the enabled flag and cron expression with the job's Quartz
 * JobDataMap.
 */
package io.arenadata.adcc.scheduler.service.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.quartz.JobDataMap;

@Getter
@AllArgsConstructor
public class JobInfoDto {
    private final boolean enabled;
    private final String cronExpression;
    private final JobDataMap jobDataMap;
}
