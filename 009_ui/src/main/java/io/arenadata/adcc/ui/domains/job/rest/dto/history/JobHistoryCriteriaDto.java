/*
 * Carries the query-string filters and sort column for a job history listing, on top of the
 * inherited table criteria. The generated constructor takes the five final fields in declaration
 * order, while the start date range is filled in afterwards through its setter.
 */
package io.arenadata.adcc.ui.domains.job.rest.dto.history;

import io.arenadata.adcc.ui.common.rest.dto.DateTimeRangeDto;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.job.validator.JobHistorySortColumnValidator;
import io.arenadata.adcc.ui.domains.job.validator.JobHistoryStatusesValidator;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.Collection;

/**
 * Equality and hashing use only the fields declared here, so two criteria that differ only in
 * inherited values compare equal.
 */
@Getter
@ToString
@RequiredArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class JobHistoryCriteriaDto extends TableCriteriaDto {
    @Parameter(description = "Search using the IN operator")
    private final Collection<String> jobName;
    @Parameter(description = "Search using the LIKE operator")
    private final String jobGroup;
    @Parameter(description = "Search using the LIKE operator")
    private final String hostId;
    @Parameter(description = "List of statutes", schema = @Schema(allowableValues = {"RUNNING", "DONE", "ERROR", "UNKNOWN"}))
    @JobHistoryStatusesValidator
    private final Collection<String> statuses;

    /**
     * Not final, so it stays out of the generated constructor and is null until set.
     */
    @Setter
    @Parameter(description = "Filter by startDate range")
    private DateTimeRangeDto startDateRange;


    @Parameter(description = "Sorting direction",
            schema = @Schema(allowableValues = {"jobName", "jobGroup", "schedulerName", "hostId", "status", "startDate", "endDate"}))
    @JobHistorySortColumnValidator
    private final String sortColumn;

}
