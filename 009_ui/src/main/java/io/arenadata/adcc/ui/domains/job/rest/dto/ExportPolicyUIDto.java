/*
 * Request body for changing the metrics export policy, checked by Jakarta Bean Validation wherever
 * it is bound with @Valid. Every field is required, and the three numeric fields carry lower
 * bounds. The nested connection DTO is validated through its own constraints. A no-argument
 * constructor creates an empty instance whose fields stay null until filled, and a full
 * constructor builds one in a single step.
 */
package io.arenadata.adcc.ui.domains.job.rest.dto;

import io.arenadata.adcc.ui.domains.cluster.rest.dto.DatabaseConnectionUIDto;
import io.arenadata.adcc.ui.domains.job.validator.CronExpressionValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

public class ExportPolicyUIDto {
    @NotNull
    @CronExpressionValidator
    @Schema(
            defaultValue = "0 0 0 * * ? *",
            example = "0 0 0 * * ? *",
            requiredMode = Schema.RequiredMode.REQUIRED,
            description = "Frequency of using export of metrics")
    private String cronExpression;

    @NotNull
    @Min(1)
    @Schema(
            example = "1000",
            requiredMode = Schema.RequiredMode.REQUIRED,
            description = "Bucket size when select metrics from tables")
    private Integer batchSize;

    @NotNull
    @Valid
    @Schema(
            description = "Export database connection properties")
    private DatabaseConnectionUIDto databaseConnectionUIDto;

    @NotNull
    @Min(1)
    @Schema(
            description = "For how many last days the metrics will be uploaded")
    private Integer interval;

    @NotNull
    @Min(2)
    @Schema(
            description = "Metrics upload delay in minutes")
    private Integer delay;

    @NotNull
    @Schema(
            description = "Disable export of all resource group metrics")
    private Boolean isExportResourceGroups;

    @NotNull
    @Schema(
            description = "Disable export sessions metrics")
    private Boolean isExportSessions;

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
     * Leaves every field null, so the object fails validation until each field has been filled.
     */
    public ExportPolicyUIDto() {
    }

    public ExportPolicyUIDto(
            final String cronExpression,
            final Integer batchSize,
            final DatabaseConnectionUIDto databaseConnectionUIDto,
            final Integer interval,
            final Integer delay,
            final Boolean isExportResourceGroups,
            final Boolean isExportSessions) {
        this.cronExpression = cronExpression;
        this.batchSize = batchSize;
        this.databaseConnectionUIDto = databaseConnectionUIDto;
        this.interval = interval;
        this.delay = delay;
        this.isExportResourceGroups = isExportResourceGroups;
        this.isExportSessions = isExportSessions;
    }
}
