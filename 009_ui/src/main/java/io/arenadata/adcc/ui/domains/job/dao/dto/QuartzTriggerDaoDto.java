/*
 * Holds one row of the Quartz trigger table as final fields with Lombok getters. QuartzUIDaoImpl
 * fills it positionally from a native query tuple, so constructor order and column order must stay
 * aligned.
 */
package io.arenadata.adcc.ui.domains.job.dao.dto;

import lombok.Getter;

@Getter
public class QuartzTriggerDaoDto {

    private final String triggerName;
    private final String triggerGroup;
    private final String jobName;
    private final String jobGroup;
    private final String description;
    /**
     * The time fields are primitive longs, so the holder itself cannot carry a missing value for
     * them.
     */
    private final long nextFireTime;
    private final long prevFireTime;
    private final int priority;
    private final String triggerState;
    private final String triggerType;
    private final long startTime;
    private final long endTime;
    private final String calendarName;
    /**
     * Boxed, unlike the other numeric fields, so a null misfire instruction is kept as null.
     */
    private final Short misfireInstr;
    /**
     * The constructor stores the array reference as given, and the generated getter returns that
     * same reference.
     */
    private final byte[] jobData;
    private final String schedName;


    /**
     * Argument order matches tuple indices 0 to 15 in QuartzUIDaoImpl.getTriggers; swapping two
     * parameters of the same type would compile and silently misassign values.
     */
    public QuartzTriggerDaoDto(
            final String triggerName,
            final String triggerGroup,
            final String jobName,
            final String jobGroup,
            final String description,
            final long nextFireTime,
            final long prevFireTime,
            final int priority,
            final String triggerState,
            final String triggerType,
            final long startTime,
            final long endTime,
            final String calendarName,
            final Short misfireInstr,
            final byte[] jobData,
            final String schedName
    ) {
        this.triggerName = triggerName;
        this.triggerGroup = triggerGroup;
        this.jobName = jobName;
        this.jobGroup = jobGroup;
        this.description = description;
        this.nextFireTime = nextFireTime;
        this.prevFireTime = prevFireTime;
        this.priority = priority;
        this.triggerState = triggerState;
        this.triggerType = triggerType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.calendarName = calendarName;
        this.misfireInstr = misfireInstr;
        this.jobData = jobData;
        this.schedName = schedName;
    }
}
