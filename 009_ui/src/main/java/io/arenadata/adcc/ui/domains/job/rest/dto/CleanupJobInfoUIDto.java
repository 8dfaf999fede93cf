/*
 * Immutable read model of the cleanup job, returned by the settings GET. It holds whether the job
 * is enabled, its cron schedule, the metrics retention time in milliseconds and the deletion batch
 * size. All values are set once in the constructor.
 */
package io.arenadata.adcc.ui.domains.job.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;

public class CleanupJobInfoUIDto {
    @Schema(description = "Enabled or disabled the cleanup job.")
    private final boolean enabled;
    @Schema(description = "Frequency of using the QueryTimePolicy")
    private final String cronExpression;
    @Schema(description = "Maximum storage time of metrics in the database in milliseconds")
    private final Long expireDuration;
    @Schema(description = "Bucket size when deleting metrics from the database")
    private final Integer batchSize;

    public boolean isEnabled() {
        return enabled;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    /**
     * Unlike the primitive enabled flag, expireDuration and batchSize are boxed and may be null.
     */
    public Long getExpireDuration() {
        return expireDuration;
    }

    public Integer getBatchSize() {
        return batchSize;
    }

    public CleanupJobInfoUIDto(final boolean enabled,
                               final String cronExpression,
                               final Long expireDuration,
                               final Integer batchSize) {
        this.enabled = enabled;
        this.cronExpression = cronExpression;
        this.expireDuration = expireDuration;
        this.batchSize = batchSize;
    }
}
