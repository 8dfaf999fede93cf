/*
 * Request body for the data-cleanup PUT, validated before it reaches the service. It carries a
 * cron schedule, a retention time in milliseconds and a deletion batch size, and all three are
 * required.
 */
package io.arenadata.adcc.ui.domains.job.rest.dto;

import io.arenadata.adcc.ui.domains.job.validator.CronExpressionValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

public class QueryTimePolicyUIDto {
    @NotNull
    @CronExpressionValidator
    @Schema(
            defaultValue = "0 0 23 * * ? *",
            example = "0 0 23 * * ? *",
            required = true,
            description = "Frequency of using the QueryTimePolicy"
    )
    private String cronExpression;
    @NotNull
    @Min(1)
    @Schema(
            example = "604800000",
            required = true,
            description = "Maximum storage time of metrics in the database in milliseconds"
    )
    private Long expireDuration;
    @NotNull
    @Min(1)
    @Schema(
            example = "500",
            required = true,
            description = "Bucket size when deleting metrics from the database"
    )
    private Integer batchSize;

    public String getCronExpression() {
        return cronExpression;
    }

    public Long getExpireDuration() {
        return expireDuration;
    }

    public Integer getBatchSize() {
        return batchSize;
    }

    public QueryTimePolicyUIDto(final String cronExpression, final Long expireDuration, final Integer batchSize) {
        this.cronExpression = cronExpression;
        this.expireDuration = expireDuration;
        this.batchSize = batchSize;
    }
    /**
     * Leaves all three fields null, so validation fails until they are set.
     */
    public QueryTimePolicyUIDto() {
    }
}
