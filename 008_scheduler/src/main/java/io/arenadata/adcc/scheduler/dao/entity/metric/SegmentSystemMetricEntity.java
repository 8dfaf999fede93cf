/*
 * Holds one segment's raw system metrics for a session in a time bucket, identified by host name
 * and segment id. Each metric has a single value, where the cluster entity carries aggregates.
 */
package io.arenadata.adcc.scheduler.dao.entity.metric;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@ToString
@Getter
@RequiredArgsConstructor
public class SegmentSystemMetricEntity {
    private final long bucketId;
    private final int cluster;
    private final String hostName;
    private final int segId;
    private final int sessionId;
    private final long cpuTime;
    private final double cpuUsagePercent;
    private final long readBytes;
    private final long writeBytes;
    private final long mem;
    private final long vmem;
    private final double cpuUsagePercentPerProc;
}
