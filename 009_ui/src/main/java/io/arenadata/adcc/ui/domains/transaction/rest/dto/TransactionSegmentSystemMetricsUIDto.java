/*
 * Holds one segment's system-metrics snapshot: its id and host, CPU percentage, memory and virtual
 * memory used, and read and write rates. All fields are primitives, so none can be null. The
 * Schema annotations document each field in the generated API description.
 */
package io.arenadata.adcc.ui.domains.transaction.rest.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class TransactionSegmentSystemMetricsUIDto {
    @Schema(description = "Segment ID")
    private final int segmentId;
    @Schema(description = "Hostname")
    private final String hostname;
    @Schema(description = "CPU usage percent")
    private final double cpuUsagePercent;
    @Schema(description = "Memory used")
    private final long mem;
    @Schema(description = "Virtual memory used")
    private final long vmem;
    @Schema(description = "Read bytes per second")
    private final double readBytes;
    @Schema(description = "Write bytes per second")
    private final double writeBytes;
}
