/*
 * Immutable row of system metrics for one segment, with its hostname, CPU, memory, I/O rates and
 * spill figures. The Schema descriptions document each field in the generated API.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Getter;

@Getter
public class SegmentSystemMetricsUIDto {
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

    /**
     * Spill size and spill file count are boxed and may be null. Every field above them is
     * primitive and so always holds a number.
     */
    @Schema(description = "Size of spill")
    private final Long spillSize;

    @Schema(description = "Number of spill files")
    private final Integer spillFilesNumber;

    /**
     * The parameters are primitive, so a caller holding boxed values gets a NullPointerException
     * on unboxing at the call if one of them is null. Only spillSize and spillFilesNumber accept
     * null.
     */
    public SegmentSystemMetricsUIDto(final int segmentId,
                                     final String hostname,
                                     final double cpuUsagePercent,
                                     final long mem,
                                     final long vmem,
                                     final double readBytes,
                                     final double writeBytes,
                                     final Long spillSize,
                                     final Integer spillFilesNumber) {
        this.segmentId = segmentId;
        this.hostname = hostname;
        this.cpuUsagePercent = cpuUsagePercent;
        this.mem = mem;
        this.vmem = vmem;
        this.readBytes = readBytes;
        this.writeBytes = writeBytes;
        this.spillSize = spillSize;
        this.spillFilesNumber = spillFilesNumber;
    }
}
