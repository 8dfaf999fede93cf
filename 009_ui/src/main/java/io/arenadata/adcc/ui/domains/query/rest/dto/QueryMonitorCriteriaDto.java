/*
 * Request criteria for the live query monitor, adding status and sort-column filters to the shared
 * criteria base. Unlike the history criteria it has getters but no setters, plus equals/hashCode
 * and no-arg and all-args constructors.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto;

import io.arenadata.adcc.ui.domains.query.validator.QueryMonitorSortColumnValidator;
import io.arenadata.adcc.ui.domains.query.validator.QueryMonitorStatusesValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.Collection;

@Getter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Valid
public class QueryMonitorCriteriaDto extends AbstractQueryCriteriaDto {

    @Schema(description = "Request status for query, by default filtered by the following statuses: " +
            "[QUEUED, RUNNING, BLOCKED, CANCELLING]")
    @QueryMonitorStatusesValidator
    private Collection<String> statuses;

    @Schema(description = "Sorting column name", example = "username", defaultValue = "queryId")
    @QueryMonitorSortColumnValidator
    private String sortColumn;

}
