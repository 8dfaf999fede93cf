/*
 * Paging and name-filter criteria for job monitoring, where an absent limit or offset is replaced
 * by a default at construction.
 */
package io.arenadata.adcc.ui.domains.job.rest.dto.monitoring;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.util.Objects;

@Getter
@EqualsAndHashCode
public class JobMonitoringCriteriaDto {
    private static final int DEFAULT_LIMIT = 10;
    private static final int DEFAULT_OFFSET = 0;

    @Schema(description = "Case insensitive and partial filter by job name")
    private final String jobName;

    /**
     * Requests with a limit above 100 fail validation once it runs.
     */
    @Max(100)
    @Schema(example = "5", defaultValue = "10", description = "Result size limit")
    private final Integer limit;

    @Schema(example = "5", defaultValue = "0", description = "Slice of the first item in the collection to return")
    private final Integer offset;


    public JobMonitoringCriteriaDto(String jobName, Integer limit, Integer offset) {
        this.jobName = jobName;
        // A null limit becomes 10 and a null offset becomes 0, so these getters never return null;
        // for example ("etl", null, 5) gives limit 10 and offset 5.
        this.limit = Objects.requireNonNullElse(limit, DEFAULT_LIMIT);
        this.offset = Objects.requireNonNullElse(offset, DEFAULT_OFFSET);
    }
}
