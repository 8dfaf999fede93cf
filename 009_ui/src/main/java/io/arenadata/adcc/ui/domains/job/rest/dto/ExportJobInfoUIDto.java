/*
 * Immutable read model of the metrics export job. It holds an enabled flag, a cron schedule, a
 * select batch size, the target database connection, a day interval, a delay in minutes, and two
 * flags covering resource-group and session metrics. Every field is final and can be set only
 * through the constructor, and each getter returns the stored value directly.
 */
package io.arenadata.adcc.ui.domains.job.rest.dto;

import io.arenadata.adcc.ui.domains.cluster.rest.dto.DatabaseConnectionUIDto;
import io.swagger.v3.oas.annotations.media.Schema;

public class ExportJobInfoUIDto {
    @Schema(description = "Enabled or disabled the export job.")
    private final boolean enabled;
    @Schema(description = "Frequency of using export of metrics")
    private final String cronExpression;
    @Schema(description = "Bucket size when select metrics from tables")
    private final Integer batchSize;
    @Schema(description = "Export database connection properties")
    private final DatabaseConnectionUIDto databaseConnectionUIDto;
    @Schema(description = "For how many last days the metrics will be uploaded")
    private final Integer interval;
    @Schema(description = "Metrics upload delay in minutes")
    private final Integer delay;
    @Schema(description = "Disable export of all resource group metrics")
    private final Boolean isExportResourceGroups;
    @Schema(description = "Disable export sessions metrics")
    private final Boolean isExportSessions;

    /**
     * Primitive flag, so it always has a value; the remaining fields are reference types and may
     * be null.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public Integer getBatchSize() {
        return batchSize;
    }

    public DatabaseConnectionUIDto getDatabaseConnectionUIDto() {
        return databaseConnectionUIDto;
    }

    public Integer getInterval() {
        return interval;
    }

    public Integer getDelay() {
        return delay;
    }

    public Boolean getIsExportResourceGroups() {
        return isExportResourceGroups;
    }

    public Boolean getIsExportSessions() {
        return isExportSessions;
    }

    /**
     * batchSize, interval and delay are all Integer, and the last two parameters are both Boolean.
     * Swapping any of them still compiles, so callers must keep exactly this order.
     */
    public ExportJobInfoUIDto(final boolean enabled,
                              final String cronExpression,
                              final Integer batchSize,
                              final DatabaseConnectionUIDto databaseConnectionUIDto,
                              final Integer interval,
                              final Integer delay,
                              final Boolean isExportResourceGroups,
                              final Boolean isExportSessions) {
        this.enabled = enabled;
        this.cronExpression = cronExpression;
        this.batchSize = batchSize;
        // Stores the given connection DTO reference itself, without making a copy.
        this.databaseConnectionUIDto = databaseConnectionUIDto;
        this.interval = interval;
        this.delay = delay;
        this.isExportResourceGroups = isExportResourceGroups;
        this.isExportSessions = isExportSessions;
    }
}
