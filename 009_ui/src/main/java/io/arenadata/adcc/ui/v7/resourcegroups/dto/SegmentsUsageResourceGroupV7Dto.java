/*
 * Immutable per-segment memory usage record for a resource group, identified by host name and
 * segment content ID. Lombok supplies getters and a constructor over the three fields in
 * declaration order.
 */
package io.arenadata.adcc.ui.v7.resourcegroups.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class SegmentsUsageResourceGroupV7Dto {
    @Schema(description = "The hostname of the segment host")
    private final String hostName;

    @Schema(description = "The content ID for a segment instance on the segment host")
    private final int segmentId;

    @Schema(description = "The real-time memory usage of the resource group on a segment")
    private final long vmemUsage;
}
