/*
 * Version 6 update request for a resource group: the base update fields plus four percentage
 * limits, each bounded by bean validation. The service side can compare it with the stored
 * configuration through areThereChanges to decide whether anything differs.
 */
package io.arenadata.adcc.ui.v6.resourcegroups.dto;

import io.arenadata.adcc.adb.v6.ResourceGroupConfigV6DaoDto;
import io.arenadata.adcc.ui.resourcegroups.dto.UpdateRequestResourceGroupDto;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Objects;

@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
@Data
public class UpdateRequestResourceGroupV6Dto extends UpdateRequestResourceGroupDto {
    @Min(0)
    @Max(100)
    @Schema(description = "The memory limit value specified for the resource group", minimum = "0", maximum = "100")
    private Integer memLimit;

    /**
     * Allows -1, the marker for a group limited by cpuSet, besides 0 to 100.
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
     * Hands the shared identity, concurrency and CPU-set values to the superclass before setting
     * the four version 6 limits.
     */
    public UpdateRequestResourceGroupV6Dto(
            Integer groupId,
            Integer concurrency,
            String cpuSet,
            Integer memLimit,
            Integer cpuRateLimit,
            Integer memSharedQuota,
            Integer memSpillRatio) {
        super(groupId, concurrency, cpuSet);
        this.memLimit = memLimit;
        this.cpuRateLimit = cpuRateLimit;
        this.memSharedQuota = memSharedQuota;
        this.memSpillRatio = memSpillRatio;
    }

    /**
     * True if the base fields or any of the four limits differ from the stored config, checked
     * left to right and stopping at the first difference. Objects.equals makes a null request
     * field differ from a stored value: memLimit null versus stored 20 reports a change, while
     * null against null does not.
     */
    public boolean areThereChanges(ResourceGroupConfigV6DaoDto current) {
        return super.areThereChanges(current) ||
                !Objects.equals(getMemLimit(), current.getMemoryLimit()) ||
                !Objects.equals(getCpuRateLimit(), current.getCpuRateLimit()) ||
                !Objects.equals(getMemSharedQuota(), current.getMemorySharedQuota()) ||
                !Objects.equals(getMemSpillRatio(), current.getMemorySpillRatio());
    }
}
