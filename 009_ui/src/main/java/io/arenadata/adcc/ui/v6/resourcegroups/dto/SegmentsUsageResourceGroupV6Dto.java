/*
 * Immutable per-segment usage snapshot for one resource group. It matches the per-host record but
 * adds the segment content ID, so a host with several segments yields one entry per segment.
 * Values are fixed at construction.
 */
package io.arenadata.adcc.ui.v6.resourcegroups.dto;

import io.arenadata.adcc.ui.resourcegroups.dto.ResourceGroupMemoryInfoDto;
import io.swagger.v3.oas.annotations.media.Schema;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class SegmentsUsageResourceGroupV6Dto {
    @Schema(description = "The hostname of the segment host")
    private final String hostName;

    /**
     * Primitive int, so every entry carries a value and none can be null.
     */
    @Schema(description = "The content ID for a segment instance on the segment host")
    private final int segmentId;

    /**
     * Measured for this one segment instance only, so the per-segment figures on one host divide
     * the group's usage on that host among them.
     */
    @Schema(description = "The real-time, per-segment instance CPU core usage by the resource group on the host. The value is the sum of the percentages (as a decimal value) of the CPU cores that are used by the resource group for the segment instance")
    private final float cpu;

    @Schema(description = "Resource group memory information")
    private final ResourceGroupMemoryInfoDto memory;

    @Schema(description = "Resource group memory quota information")
    private final ResourceGroupMemoryInfoDto memoryQuota;

    @Schema(description = "Resource group shared memory information")
    private final ResourceGroupMemoryInfoDto memoryShared;
}
