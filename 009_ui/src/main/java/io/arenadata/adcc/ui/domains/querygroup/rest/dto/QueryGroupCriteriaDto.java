/*
 * Carries the filters for listing query groups on top of the fields inherited from
 * TableCriteriaDto: cluster ids, an SQL id, a query-text filter and a sort column checked by a
 * custom validator.
 */
package io.arenadata.adcc.ui.domains.querygroup.rest.dto;

import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterIdDto;
import io.arenadata.adcc.ui.domains.querygroup.validator.QueryGroupSortColumnValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Size;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Collection;

/**
 * With callSuper = false, equals and hashCode compare only the fields declared here, so two
 * criteria that differ only in inherited fields count as equal.
 */
@Data
@Valid
@EqualsAndHashCode(callSuper = false)
public class QueryGroupCriteriaDto extends TableCriteriaDto {
    private Collection<ClusterIdDto> clusters;

    @Schema(description = "Sorting column",
            allowableValues = {"lastSubmitted", "groupId", "sqlId", "cluster", "database"},
            example = "lastSubmitted", defaultValue = "lastSubmitted")
    @QueryGroupSortColumnValidator
    private String sortColumn;
    private Long sqlId;

    /**
     * A filter longer than 1000 characters fails validation with the given message.
     */
    @Schema(example = "SELECT * FROM table", description = "The text-based filter of the query")
    @Size(max = 1000, message = "Query text filter is too long")
    private String queryTextFilter;
}
