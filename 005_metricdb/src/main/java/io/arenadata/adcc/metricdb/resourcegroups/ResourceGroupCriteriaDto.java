/*
 * Holds the query options for the resource group table: a typed sort column and a group name
 * filter, on top of the shared table criteria. The getter override hands the base criteria a
 * database column name rather than the enum.
 */
package io.arenadata.adcc.metricdb.resourcegroups;

import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Valid
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResourceGroupCriteriaDto extends TableCriteriaDto {

    @Schema(description = "Sorting column name", example = "resourceGroup", implementation = ResourceGroupSortColumnNames.class)
    private ResourceGroupSortColumnNames sortColumn;

    @Parameter(description = "Filter by resource group name")
    private String resourceGroup;

    @Override
    public String getSortColumn() {
        // A null sortColumn returns null instead of throwing; RESOURCE_GROUP, for example, returns
        // group_name. Because this method exists, Lombok's @Data generates no getter of its own
        // for the field, only the setter.
        return Optional.ofNullable(sortColumn)
                .map(ResourceGroupSortColumnNames::getColumnName)
                .orElse(null);
    }
}
