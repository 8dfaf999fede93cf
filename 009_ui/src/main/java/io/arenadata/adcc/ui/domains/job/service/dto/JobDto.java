/*
 * Immutable holder for one scheduled job's monitoring data: its name, description, previous and
 * next fire times, and the status of the previous run. All fields are set once through the
 * constructor and read only through getters.
 */
package io.arenadata.adcc.ui.domains.job.service.dto;

import java.sql.Timestamp;

public class JobDto {

    private final String name;

    private final String description;

    private final Timestamp prevFireTime;

    private final Timestamp nextFireTime;

    /**
     * QuartzService fills this with either "ERROR" or "SUCCESS".
     */
    private final String prevStatus;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Timestamp getPrevFireTime() {
        return prevFireTime;
    }

    public Timestamp getNextFireTime() {
        return nextFireTime;
    }

    public String getPrevStatus() {
        return prevStatus;
    }

    public JobDto(final String name, final String description, final Timestamp prevFireTime,
                  final Timestamp nextFireTime, final String prevStatus) {
        this.name = name;
        this.description = description;
        this.prevFireTime = prevFireTime;
        this.nextFireTime = nextFireTime;
        this.prevStatus = prevStatus;
    }
}
