/*
 * Maps each column of table job_history to one field of a JPA entity. The persistence provider
 * fills the fields from the row. The class exposes only getters and declares no setters or
 * constructors, so the code here reads job runs and never builds or edits them.
 */
package io.arenadata.adcc.ui.domains.job.dao.entity;

import io.arenadata.adcc.querydb.type.EnumToStringType;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.sql.Timestamp;

import org.hibernate.annotations.ColumnTransformer;
import org.hibernate.annotations.Type;

/**
 * One run of a scheduler job as 008_scheduler records it in job_history. Read only here.
 */
@Entity
@Table(name = "job_history")
public class JobHistoryEntity {
    /**
     * No generator is declared, so the id is whatever the row holds.
     */
    @Id
    @Column(name = "id")
    private Long id;

    @Column(name = "job_name")
    private String jobName;

    @Column(name = "job_group")
    private String jobGroup;

    @Column(name = "host_id")
    private String hostId;

    /**
     * The database enum job_status, read, compared and sorted as its label (text).
     */
    @Type(EnumToStringType.class)
    @ColumnTransformer(read = "status::text")
    @Column(name = "status")
    private String status;

    /**
     * Start and end are kept as java.sql.Timestamp, so they carry the column's value with its
     * fractional seconds.
     */
    @Column(name = "start_date")
    private Timestamp startDate;

    @Column(name = "end_date")
    private Timestamp endDate;

    @Column(name = "error_msg")
    private String errorMsg;

    public Long getId() {
        return id;
    }

    public String getJobName() {
        return jobName;
    }

    public String getJobGroup() {
        return jobGroup;
    }

    public String getHostId() {
        return hostId;
    }

    public String getStatus() {
        return status;
    }

    public Timestamp getStartDate() {
        return startDate;
    }

    public Timestamp getEndDate() {
        return endDate;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
