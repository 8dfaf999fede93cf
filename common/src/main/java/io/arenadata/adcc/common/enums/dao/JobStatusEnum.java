/*
 * Four job run statuses, spelled as the database enum labels they map to.
 */
package io.arenadata.adcc.common.enums.dao;

/**
 * Status of a job run in the job history. The names are the labels of the database enum
 * job_status.
 */
public enum JobStatusEnum {
    RUNNING,
    DONE,
    ERROR,
    UNKNOWN
}
