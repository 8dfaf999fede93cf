/*
 * Immutable holder for one host's system metrics sample in a cluster at a timestamp, set through
 * the all-arguments constructor and read through getters.
 */
package io.arenadata.adcc.scheduler.dao.dto;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class SystemMetricsStatisticHostDaoDto{
    private final int clusterId;
    private final String hostname;
    private final Timestamp datetime;
    private final double cpuUsagePercent;
    private final long readBytes;
    private final long writeBytes;
    private final long vmem;
}
