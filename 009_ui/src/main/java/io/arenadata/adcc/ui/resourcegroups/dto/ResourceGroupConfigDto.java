/*
 * Abstract base holding resource group configuration data: id, name, concurrency and CPU set.
 * Lombok generates the constructors, accessors, equality and toString over these four fields. Bean
 * validation rejects a negative concurrency, and CpuSetValidator checks the cpuSet string.
 */
package io.arenadata.adcc.ui.resourcegroups.dto;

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

@NoArgsConstructor
@AllArgsConstructor
@ToString
@Getter
@Setter
@EqualsAndHashCode
public abstract class ResourceGroupConfigDto {
    @Schema(description = "Resource group id")
    private Integer groupId;
    @Schema(description = "Resource group name")
    private String resourceGroup;
    @Min(0)
    @Schema(description = "The concurrency value specified for the resource group",
            minimum = "0")
    private Integer concurrency;
    @Schema(description = "The CPU cores reserved for the resource group, " +
                      "or -1 (if you set the value of the \"cpuRateLimit\" parameter)")
    @Valid
    @CpuSetValidator
    private String cpuSet;
}
