/*
 * Request criteria for the query history listing, adding status, sort-column, finish-time,
 * relation and schema filters to the shared criteria base. Lombok supplies getters, setters,
 * equals/hashCode, and no-arg and all-args constructors over these five fields, while the two
 * custom validator annotations check statuses and the sort column during bean validation.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto;

import io.arenadata.adcc.ui.common.rest.dto.DateTimeRangeDto;
import io.arenadata.adcc.ui.domains.query.validator.QueryHistorySortColumnValidator;
import io.arenadata.adcc.ui.domains.query.validator.QueryHistoryStatusesValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Collection;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Valid
public class QueryHistoryCriteriaDto extends AbstractQueryCriteriaDto {

    @Schema(description = "Request status for query, by default filtered by the following statuses: [DONE, CANCELLED, ERROR, UNKNOWN]")
    @QueryHistoryStatusesValidator
    private Collection<String> statuses;

    @Schema(description = "Sorting column name", example = "username", defaultValue = "queryId")
    @QueryHistorySortColumnValidator
    private String sortColumn;

    @Schema(description = "Timestamp range of the request execution finishing process")
    private DateTimeRangeDto finishAtRange;

    @Schema(description = "The data table from which you need to get the data", example = "users")
    private String relation;

    @Schema(description = "The data schema from which you need to get the data", example = "adcc")
    private String schema;

}
