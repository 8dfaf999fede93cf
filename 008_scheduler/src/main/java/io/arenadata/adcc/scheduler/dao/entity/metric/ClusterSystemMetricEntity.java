/*
 * Holds one row of per-session system metrics aggregated over a cluster for a single time bucket.
 * It covers CPU time and percentage, read and write bytes, and memory and virtual memory, most
 * with average, maximum, skew and sum variants. Lombok supplies getters, toString and a
 * constructor taking every field in declaration order.
 */
package io.arenadata.adcc.scheduler.dao.entity.metric;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@ToString
@Getter
@RequiredArgsConstructor
public class ClusterSystemMetricEntity {
    /**
     * Reordering fields changes the generated constructor's argument order, and because many
     * neighbouring fields are long or double, a swap would still compile while silently mixing up
     * values.
     */
    private final long bucketId;
    private final int cluster;
    private final int sessionId;

    // cpu_usage cpu_elapsed
    private final long cpuTimeSum;

    // cpu_usage_percent
    private final double cpuUsagePercentAvg;
    private final double cpuUsagePercentSum;
    private final double cpuUsagePercentSkew;

    // read_bytes
    private final double readBytesAvg;
    private final long readBytesMax;
    private final double readBytesSkew;
    private final long readBytesSum;

    // write_bytes
    private final double writeBytesAvg;
    private final long writeBytesMax;
    private final double writeBytesSkew;
    private final long writeBytesSum;

    // mem
    private final double memAvg;
    private final long memMax;
    private final double memSkew;
    private final long memSum;

    // vmem
    private final double vmemAvg;
    private final long vmemMax;
    private final double vmemSkew;
    private final long vmemSum;

    private final double cpuUsagePerProcPercent;
}
