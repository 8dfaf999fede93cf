/*
 * Immutable per-query row of cluster-wide resource figures, fetched by QueryDao.getClusterMetrics
 * for a collection of query ids. Fields come in groups: spill, CPU percentage, read bytes, write
 * bytes, resident memory and virtual memory. Each group carries aggregates such as average,
 * maximum, skew and sum, and the row ends with totals and a per-process CPU figure. Lombok
 * supplies only getters.
 */
package io.arenadata.adcc.scheduler.dao.entity.export;

import lombok.Getter;

@Getter
public class ExportQueryClusterSystemMetricsEntity {
    /**
     * Identifies the query these figures belong to; getClusterMetrics takes a collection of such
     * ids and returns rows carrying them.
     */
    private final long queryId;

    /**
     * Spill figures mix whole counts stored as long with skew values stored as double. The AbsSeg
     * and Abs fields form a second set alongside the plain spill, spillSkew and spillHosts fields.
     */
    private final long spill;
    private final long spillAbsSeg;
    private final double spillSkew;
    private final long spillHosts;

    private final double spillSkewAbsSeg;
    private final long spillHostsAbs;

    /**
     * All three CPU percentage values are doubles, including the sum. In the byte and memory
     * groups, by contrast, maximum and sum are longs.
     */
    private final double cpuUsagePercentAvg;
    private final double cpuUsagePercentSkew;
    private final double cpuUsagePercentSum;

    /**
     * The read and write byte groups share one layout: average and skew as double, maximum and sum
     * as long.
     */
    private final double readBytesAvg;
    private final long readBytesMax;
    private final double readBytesSkew;
    private final long readBytesSum;

    private final double writeBytesAvg;
    private final long writeBytesMax;
    private final double writeBytesSkew;
    private final long writeBytesSum;

    /**
     * mem and vmem follow the same four-value layout as the byte groups: a double average and skew
     * with a long maximum and sum.
     */
    private final double memAvg;
    private final long memMax;
    private final double memSkew;
    private final long memSum;

    private final double vmemAvg;
    private final long vmemMax;
    private final double vmemSkew;
    private final long vmemSum;

    /**
     * The totals are longs, while cpuPerProc is a double.
     */
    private final long cpuUsageTotal;
    private final long readBytesTotal;
    private final long writeBytesTotal;
    private final double cpuPerProc;

    /**
     * The thirty parameters follow field declaration order exactly. Many neighbours share the type
     * long or double, so two swapped arguments still compile. Check positions against the field
     * list whenever a field is added or moved.
     */
    public ExportQueryClusterSystemMetricsEntity(long queryId,
                                                 long spill,
                                                 long spillAbsSeg,
                                                 double spillSkew,
                                                 long spillHosts,
                                                 double spillSkewAbsSeg,
                                                 long spillHostsAbs,
                                                 double cpuUsagePercentAvg,
                                                 double cpuUsagePercentSkew,
                                                 double cpuUsagePercentSum,
                                                 double readBytesAvg,
                                                 long readBytesMax,
                                                 double readBytesSkew,
                                                 long readBytesSum,
                                                 double writeBytesAvg,
                                                 long writeBytesMax,
                                                 double writeBytesSkew,
                                                 long writeBytesSum,
                                                 double memAvg,
                                                 long memMax,
                                                 double memSkew,
                                                 long memSum,
                                                 double vmemAvg,
                                                 long vmemMax,
                                                 double vmemSkew,
                                                 long vmemSum,
                                                 long cpuUsageTotal,
                                                 long readBytesTotal,
                                                 long writeBytesTotal,
                                                 double cpuPerProc) {
        this.queryId = queryId;
        this.spill = spill;
        this.spillAbsSeg = spillAbsSeg;
        this.spillSkew = spillSkew;
        this.spillHosts = spillHosts;
        this.spillSkewAbsSeg = spillSkewAbsSeg;
        this.spillHostsAbs = spillHostsAbs;
        this.cpuUsagePercentAvg = cpuUsagePercentAvg;
        this.cpuUsagePercentSkew = cpuUsagePercentSkew;
        this.cpuUsagePercentSum = cpuUsagePercentSum;
        this.readBytesAvg = readBytesAvg;
        this.readBytesMax = readBytesMax;
        this.readBytesSkew = readBytesSkew;
        this.readBytesSum = readBytesSum;
        this.writeBytesAvg = writeBytesAvg;
        this.writeBytesMax = writeBytesMax;
        this.writeBytesSkew = writeBytesSkew;
        this.writeBytesSum = writeBytesSum;
        this.memAvg = memAvg;
        this.memMax = memMax;
        this.memSkew = memSkew;
        this.memSum = memSum;
        this.vmemAvg = vmemAvg;
        this.vmemMax = vmemMax;
        this.vmemSkew = vmemSkew;
        this.vmemSum = vmemSum;
        this.cpuUsageTotal = cpuUsageTotal;
        this.readBytesTotal = readBytesTotal;
        this.writeBytesTotal = writeBytesTotal;
        this.cpuPerProc = cpuPerProc;
    }
}
