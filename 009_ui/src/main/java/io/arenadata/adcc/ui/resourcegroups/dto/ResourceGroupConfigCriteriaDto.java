/*
 * Carries the sort and filter criteria for listing resource group configurations. It adds a sort
 * column name and a resource group name filter to the shared table criteria. The overridden getter
 * supplies a default sort column when none is set.
 */
package io.arenadata.adcc.ui.resourcegroups.dto;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigSortColumnName;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Valid
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Data
@EqualsAndHashCode(callSuper = true)
public class ResourceGroupConfigCriteriaDto extends TableCriteriaDto {
    @Schema(description = "Sorting column name",
            example = "groupId",
            implementation = ResourceGroupConfigSortColumnName.class)
    private String sortColumn;

    @Parameter(description = "Filter by resource group name")
    private String resourceGroup;

    @Override
    public String getSortColumn() {
        if (sortColumn == null) {
            return ResourceGroupConfigSortColumnName.GROUP_ID.getValue();
        }
        return sortColumn;
    }
}
