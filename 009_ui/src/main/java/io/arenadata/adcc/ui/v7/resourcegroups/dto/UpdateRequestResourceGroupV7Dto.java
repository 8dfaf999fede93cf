/*
 * Update request for a resource group that adds a memory limit, CPU percentage cap, CPU weight and
 * minimum cost to the base update fields, each bounded by Bean Validation annotations.
 * areThereChanges compares the request with the currently stored configuration, so a caller can
 * tell whether any requested value differs.
 */
package io.arenadata.adcc.ui.v7.resourcegroups.dto;

import io.arenadata.adcc.adb.v7.ResourceGroupConfigV7DaoDto;
import io.arenadata.adcc.ui.resourcegroups.dto.UpdateRequestResourceGroupDto;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Objects;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class UpdateRequestResourceGroupV7Dto extends UpdateRequestResourceGroupDto {
    @Min(-1)
    @Max(Integer.MAX_VALUE)
    @Schema(description = "The memory limit value specified for the resource group (MB)", maximum = "2147483647", minimum = "-1")
    private Integer memLimit;

    @Min(-1)
    @Max(100)
    @Schema(description = "The maximum percentage of CPU resources the group can use)", maximum = "100", minimum = "0")
    private Integer cpuMaxPercent;

    @Min(1)
    @Max(500)
    @Schema(description = "The scheduling priority of the resource group", maximum = "500", minimum = "1")
    private Integer cpuWeight;

    @Min(0)
    @Max(Integer.MAX_VALUE)
    @Schema(description = "The minimum cost of a query plan to be included in the resource group", maximum = "2147483647", minimum = "0")
    private Integer minCost;

    /**
     * Hands groupId, concurrency and cpuSet to the parent constructor, then assigns the four added
     * fields. Unlike ResourceGroupConfigV7Dto, it takes no resourceGroup argument.
     */
    public UpdateRequestResourceGroupV7Dto(Integer groupId, Integer concurrency, String cpuSet, Integer memLimit, Integer cpuMaxPercent, Integer cpuWeight, Integer minCost) {
        super(groupId, concurrency, cpuSet);
        this.memLimit = memLimit;
        this.cpuMaxPercent = cpuMaxPercent;
        this.cpuWeight = cpuWeight;
        this.minCost = minCost;
    }

    /**
     * Short-circuits to true on the first difference, whether in the parent's fields or in any of
     * the four added ones. Objects.equals treats two nulls as equal, so a null request field
     * matches a null stored value but differs from any non-null one. Example: memLimit 512 against
     * a stored 512, with every other field equal, returns false.
     */
    public boolean areThereChanges(ResourceGroupConfigV7DaoDto current) {
        return super.areThereChanges(current)
                || !Objects.equals(this.getMemLimit(), current.getMemoryLimit())
                || !Objects.equals(this.getCpuMaxPercent(), current.getCpuMaxPercent())
                || !Objects.equals(this.getCpuWeight(), current.getCpuWeight())
                || !Objects.equals(this.getMinCost(), current.getMinCost());
    }
}
