/*
 * Resource group settings for API version 6: the base group fields plus four percentage limits and
 * a memory auditor. The explicit constructor fills both levels in one call. Bean validation bounds
 * the integer limits when the object is validated, and equality includes the superclass fields.
 */
package io.arenadata.adcc.ui.v6.resourcegroups.dto;

import io.arenadata.adcc.common.enums.MemoryAuditor;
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
public class ResourceGroupConfigV6Dto extends ResourceGroupConfigDto {
    /**
     * Validation checks these bounds only for non-null values, so a null limit passes validation.
     */
    @Min(0)
    @Max(100)
    @Schema(description = "The memory limit value specified for the resource group", minimum = "0", maximum = "100")
    private Integer memLimit;

    /**
     * Validation accepts -1 through 100; -1 stands for the case where the group is bound by cpuSet
     * instead of a CPU rate.
     */
    @Min(-1)
    @Max(100)
    @Schema(description = "The CPU limit value specified for the resource group, or -1 (if you set the value of the \"cpuSet\" parameter)", minimum = "0", maximum = "100")
    private Integer cpuRateLimit;

    @Min(0)
    @Max(100)
    @Schema(description = "The shared memory quota value specified for the resource group", minimum = "0", maximum = "100")
    private Integer memSharedQuota;

    @Min(0)
    @Max(100)
    @Schema(description = "The memory spill ratio value specified for the resource group", minimum = "0", maximum = "100")
    private Integer memSpillRatio;

    /**
     * Stored as the enum, but the schema publishes it as a string.
     */
    @Schema(description = "The memory auditor for the resource group", type = "string")
    private MemoryAuditor memAuditor;

    /**
     * Lombok's all-args constructor covers only the five fields declared here, so this constructor
     * adds the base identity and CPU-set fields. It passes them to the superclass first, then
     * assigns the local limits in parameter order.
     */
    public ResourceGroupConfigV6Dto(
            Integer groupId,
            String resourceGroup,
            Integer concurrency,
            String cpuSet,
            Integer memLimit,
            Integer cpuRateLimit,
            Integer memSharedQuota,
            Integer memSpillRatio,
            MemoryAuditor memAuditor) {
        super(groupId, resourceGroup, concurrency, cpuSet);

        this.memLimit = memLimit;
        this.cpuRateLimit = cpuRateLimit;
        this.memSharedQuota = memSharedQuota;
        this.memSpillRatio = memSpillRatio;
        this.memAuditor = memAuditor;
    }
}
