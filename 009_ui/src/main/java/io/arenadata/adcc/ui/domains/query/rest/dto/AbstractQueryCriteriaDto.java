/*
 * Criteria for filtering query records over REST, adding query-specific filters to the table
 * criteria inherited from TableCriteriaDto. Lombok generates the getters plus empty and all-args
 * constructors over the fields declared here. Each concrete subclass decides which statuses to
 * filter by through getStatuses. Bean Validation cascades into the cluster list, and the planner
 * value goes through its own constraint.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto;

import io.arenadata.adcc.ui.common.rest.dto.DateTimeRangeDto;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterIdDto;
import io.arenadata.adcc.ui.domains.query.validator.QueryPlannerTypeValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.Collection;

/**
 * Setting callSuper to false makes equals and hashCode compare only the fields declared below, so
 * two criteria that differ only in inherited fields count as equal.
 */
@EqualsAndHashCode(callSuper = false)
@Valid
@Getter
@NoArgsConstructor
@AllArgsConstructor
public abstract class AbstractQueryCriteriaDto extends TableCriteriaDto {

    @Schema(example = "1632488922-249040-6607-96415", description = "Unique ID of the request metric")
    private String label;

    @Schema(example = "admin", description = "The name of the user who initiated the request execution")
    private String username;

    @Valid
    @Schema(description = "The cluster list")
    private Collection<ClusterIdDto> clusters;

    @Schema(example = "SELECT * FROM users", description = "The text of the request sent to the database for execution")
    private String queryText;

    @Schema(description = "Timestamp range of the subscription for execution queue")
    private DateTimeRangeDto submitAtRange;

    /**
     * The planner is a plain String, so the custom constraint is the only check on its value.
     */
    @Schema(example = "Legacy", description = "Planner type for query")
    @QueryPlannerTypeValidator
    private String planner;

    @Schema(description = "Non unique identifier that will be the same for common sql queries (inluding essential to the query parts)")
    private Long sqlId;

    @Schema(description = "ID of the queries session")
    private Integer sessionId;

    @Schema(description = "Query tags", type = "string collection")
    private Collection<String> tags;

    @Schema(example = "Query comment", description = "Comment for the specific query command")
    private String comment;

    /**
     * Statuses come from this method rather than a field, so they are not part of the generated
     * constructor, equals or hashCode.
     */
    public abstract Collection<String> getStatuses();
}
