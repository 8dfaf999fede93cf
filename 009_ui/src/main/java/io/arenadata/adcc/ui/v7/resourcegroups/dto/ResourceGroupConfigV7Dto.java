/*
 * Resource group configuration that adds a memory limit, CPU percentage cap, CPU weight and
 * minimum query cost to the fields inherited from ResourceGroupConfigDto. Equality and hashCode
 * include the parent's fields. The four added fields are boxed Integers and may be null, which the
 * @Min and @Max checks accept. The bounds are enforced only when the object goes through Bean
 * Validation.
 */
package io.arenadata.adcc.ui.v7.resourcegroups.dto;

import io.arenadata.adcc.ui.resourcegroups.dto.ResourceGroupConfigDto;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class ResourceGroupConfigV7Dto extends ResourceGroupConfigDto {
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
     * Passes groupId, resourceGroup, concurrency and cpuSet to the parent constructor, then sets
     * the four added fields. The Lombok all-args constructor covers only the four fields declared
     * here, so this constructor is the one that fills the inherited values.
     */
    public ResourceGroupConfigV7Dto(Integer groupId, String resourceGroup, Integer concurrency, String cpuSet, Integer memLimit, Integer cpuMaxPercent, Integer cpuWeight, Integer minCost) {
        super(groupId, resourceGroup, concurrency, cpuSet);
        this.memLimit = memLimit;
        this.cpuMaxPercent = cpuMaxPercent;
        this.cpuWeight = cpuWeight;
        this.minCost = minCost;
    }
}
