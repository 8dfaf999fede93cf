/*
 * Carries the paging, ordering and group-name filter for listing resource group configs. The sort
 * column is exposed only as strings, and GROUP_ID is used when none is set.
 */
package io.arenadata.adcc.adb.resourcegroups;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ResourceGroupConfigCriteriaDaoDto {
    private ResourceGroupConfigSortColumnName sortColumn;
    private Integer limit;
    private Integer offset;
    private String sortDirection;
    private String resourceGroup;

    /**
     * This replaces the generated getter and returns the API name rather than the enum. For
     * example, a null column gives "groupId" and MEMORY_LIMIT gives "memLimit".
     */
    public String getSortColumn() {
        return Optional.ofNullable(sortColumn)
                .map(ResourceGroupConfigSortColumnName::getValue)
                .orElse(ResourceGroupConfigSortColumnName.GROUP_ID.getValue());
    }

    /**
     * For example, a null column gives "groupid" and CONCURRENCY gives "concurrency::int".
     */
    public String getSqlSortColumn() {
        return Optional.ofNullable(sortColumn)
                .map(ResourceGroupConfigSortColumnName::getSqlValue)
                .orElse(ResourceGroupConfigSortColumnName.GROUP_ID.getSqlValue());
    }
}
