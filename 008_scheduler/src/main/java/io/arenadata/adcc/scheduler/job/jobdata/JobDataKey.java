/*
 * Names the three job data map entries (config JSON, state JSON and schema version) along with
 * their string keys.
 */
package io.arenadata.adcc.scheduler.job.jobdata;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum JobDataKey {
    JOB_DATA_CONFIG_KEY("job-config"),
    JOB_DATA_STATE_KEY("job-state"),
    SCHEMA_VERSION_KEY("schema-version");

    private final String value;
}
