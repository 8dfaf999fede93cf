/*
 * Request criteria for the per-segment system metrics table. They extend the shared table criteria
 * with an optional segment id, a hostname filter and a sort column.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric;

import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.cluster.validator.SegmentSystemMetricsSortColumnValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

import org.springframework.validation.annotation.Validated;

/**
 * equals, hashCode and toString include the TableCriteriaDto fields. toBuilder copies an instance
 * so that one value can change while the rest is kept.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder(toBuilder = true)
@Validated
public class SegmentSystemMetricsCriteriaUiDto extends TableCriteriaDto {
    @Schema(
            description = "Filter by segment ID",
            nullable = true,
            requiredMode = Schema.RequiredMode.NOT_REQUIRED
    )
    private Integer segmentId;

    @Schema(
            description = "Partial filter by hostname",
            nullable = true,
            requiredMode = Schema.RequiredMode.NOT_REQUIRED
    )
    private String hostname;

    /**
     * The schema default only documents the API: with no initializer the field stays null unless
     * the client sends it. Checking the value is left to the
     * SegmentSystemMetricsSortColumnValidator constraint.
     */
    @Schema(
            description = "Field to sort by",
            allowableValues = {"segmentId", "cpuUsagePercent", "mem", "vmem", "readBytes", "writeBytes", "spillSize", "spillFilesNumber"},
            example = "cpuUsagePercent",
            defaultValue = "cpuUsagePercent"
    )
    @Valid
    @SegmentSystemMetricsSortColumnValidator
    private String sortColumn;
}
