/*
 * The primary JobService. It reads Quartz trigger rows through the DAO and turns them into JobDto
 * objects for monitoring, and it lists job names. It also checks cron expressions by letting
 * Quartz build a schedule from them.
 */
package io.arenadata.adcc.ui.domains.job.service.impl;

import io.arenadata.adcc.ui.domains.job.dao.QuartzUIDao;
import io.arenadata.adcc.ui.domains.job.dao.dto.QuartzTriggerDaoDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.monitoring.JobMonitoringCriteriaDto;
import io.arenadata.adcc.ui.domains.job.service.JobService;
import io.arenadata.adcc.ui.domains.job.service.dto.JobDto;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Optional;

import org.quartz.CronScheduleBuilder;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class QuartzService implements JobService {

    /**
     * This is the only trigger state passed through as-is; every other state is reported as
     * SUCCESS.
     */
    public static final String ERROR_STATE = "ERROR";
    private final QuartzUIDao quartzUIDao;

    @Override
    public Collection<JobDto> get(JobMonitoringCriteriaDto criteriaDto) {
        return quartzUIDao.getTriggers(criteriaDto)
                .stream()
                .map(this::toJobDto)
                .toList();
    }

    @Override
    public Collection<String> getNames() {
        return quartzUIDao.getJobNames();
    }

    @Override
    public Optional<String> validateCronExpression(final String cronExpression) {
        try {
            // Building the schedule is enough to validate the expression; the schedule itself is
            // thrown away.
            CronScheduleBuilder.cronSchedule(cronExpression).build();
            return Optional.empty();
        } catch (Exception e) {
            // Quartz's cronSchedule wraps the ParseException in a RuntimeException, so the parse
            // detail is read from the cause.
            return Optional.of(e.getCause().getMessage());
        }
    }

    private JobDto toJobDto(final QuartzTriggerDaoDto input) {
        // The fire times are wrapped as millisecond Timestamps. A trigger in state ERROR keeps
        // ERROR, while states such as PAUSED or WAITING become SUCCESS.
        return new JobDto(input.getJobName(), input.getDescription(), new Timestamp(input.getPrevFireTime()),
                new Timestamp(input.getNextFireTime()), ERROR_STATE.equals(input.getTriggerState())? ERROR_STATE : "SUCCESS");
    }

    public QuartzService(final QuartzUIDao quartzUIDao) {
        this.quartzUIDao = quartzUIDao;
    }
}
