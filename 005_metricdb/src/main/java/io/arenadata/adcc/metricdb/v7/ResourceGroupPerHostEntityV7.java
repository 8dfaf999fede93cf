/*
 * Immutable per-host resource group reading that adds CPU and memory usage to the base per-host
 * record. The V7 DAO's host row mapper builds it from the cpu_usage and memory_usage columns.
 */
package io.arenadata.adcc.metricdb.v7;

import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerHostEntity;

import java.time.LocalDateTime;

public class ResourceGroupPerHostEntityV7 extends ResourceGroupPerHostEntity {
    private final float cpuUsage;
    private final long memoryUsage;

    public ResourceGroupPerHostEntityV7(int clusterId, int groupId, LocalDateTime datetime, String hostName, float cpuUsage, long memoryUsage) {
        super(clusterId, groupId, datetime, hostName);
        this.cpuUsage = cpuUsage;
        this.memoryUsage = memoryUsage;
    }

    public float getCpuUsage() {
        return cpuUsage;
    }

    public long getMemoryUsage() {
        return memoryUsage;
    }
}
