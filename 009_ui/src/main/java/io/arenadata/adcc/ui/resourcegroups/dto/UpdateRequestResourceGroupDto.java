/*
 * Abstract base for a resource group update request carrying id, concurrency and CPU set, with the
 * same validation annotations as the config DTO. areThereChanges reports whether the requested
 * values differ from a stored configuration.
 */
package io.arenadata.adcc.ui.resourcegroups.dto;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.ui.domains.resourcegroup.validator.CpuSetValidator;
import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.Objects;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
@EqualsAndHashCode
public abstract class UpdateRequestResourceGroupDto {
    @Schema(description = "Resource group id")
    private Integer groupId;
    @Min(0)
    @Schema(description = "The concurrency value specified for the resource group",
            minimum = "0")
    private Integer concurrency;
    @Schema(description = "The CPU cores reserved for the resource group, " +
                      "or -1 (if you set the value of the \"cpuRateLimit\" parameter)")
    @Valid
    @CpuSetValidator
    private String cpuSet;

    /**
     * Objects.equals treats two nulls as equal, so a null requested value differs from a non-null
     * stored one and counts as a change. groupId is not compared, and a null current throws.
     * Example: concurrency 5 vs 5 with cpuSet "1,2" vs "1" returns true.
     */
    public boolean areThereChanges(ResourceGroupConfigDaoDto current) {
        return !Objects.equals(getConcurrency(), current.getConcurrency())
                || !Objects.equals(getCpuSet(), current.getCpuSet());
    }
}
