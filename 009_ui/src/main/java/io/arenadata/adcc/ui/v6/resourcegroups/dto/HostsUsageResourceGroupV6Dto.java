/*
 * Immutable per-host usage snapshot for one resource group, with the host name, its CPU figure and
 * three memory breakdowns. Fields are set once by the generated all-args constructor, in
 * declaration order, and read through getters only.
 */
package io.arenadata.adcc.ui.v6.resourcegroups.dto;

import io.arenadata.adcc.ui.resourcegroups.dto.ResourceGroupMemoryInfoDto;
import io.swagger.v3.oas.annotations.media.Schema;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class HostsUsageResourceGroupV6Dto {
    @Schema(description = "The hostname of the segment host")
    private final String hostName;

    /**
     * Sum of per-core usage fractions, so two cores each half used give 0.5 + 0.5 = 1.0, which can
     * exceed 1 on hosts with many cores.
     */
    @Schema(description = "The real-time CPU core usage by the resource group on a host. The value is the sum of the percentages (as a decimal value) of the CPU cores that are used by the resource group on the host")
    private final float cpu;

    @Schema(description = "Resource group memory information")
    private final ResourceGroupMemoryInfoDto memory;

    @Schema(description = "Resource group memory quota information")
    private final ResourceGroupMemoryInfoDto memoryQuota;

    @Schema(description = "Resource group shared memory information")
    private final ResourceGroupMemoryInfoDto memoryShared;
}
