/*
 * Immutable per-query export row of cluster resource figures: spill counts and skews, then CPU,
 * read bytes, write bytes, memory and virtual memory, each summarized by some of average, maximum,
 * skew and sum, followed by four totals and cpuPerProc.
 */
package io.arenadata.adcc.querydb.query.export;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The generated constructor takes all 30 values in declaration order, so moving or inserting a
 * field shifts the argument positions every caller must pass.
 */
@Getter
@RequiredArgsConstructor
public class ExportQueryClusterSystemMetricsEntity {
    private final long queryId;
    private final long spill;
    private final long spillAbsSeg;
    private final double spillSkew;
    private final long spillHosts;
    private final double spillSkewAbsSeg;
    private final long spillHostsAbs;

    private final double cpuUsagePercentAvg;
    private final double cpuUsagePercentSkew;
    private final double cpuUsagePercentSum;

    private final double readBytesAvg;
    private final long readBytesMax;
    private final double readBytesSkew;
    private final long readBytesSum;

    private final double writeBytesAvg;
    private final long writeBytesMax;
    private final double writeBytesSkew;
    private final long writeBytesSum;

    private final double memAvg;
    private final long memMax;
    private final double memSkew;
    private final long memSum;

    private final double vmemAvg;
    private final long vmemMax;
    private final double vmemSkew;
    private final long vmemSum;

    private final long cpuUsageTotal;
    private final long readBytesTotal;
    private final long writeBytesTotal;
    private final double cpuPerProc;
}
