/*
 * Per-host resource-group sample that extends the base ResourceGroupPerHostEntity with a CPU value
 * and three used/available memory pairs: overall, quota and shared. The base class holds the
 * cluster, group, time and host name. This class only stores the added values and exposes them
 * through getters.
 */
package io.arenadata.adcc.metricdb.v6;

import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerHostEntity;

import java.time.LocalDateTime;

public class ResourceGroupPerHostEntityV6 extends ResourceGroupPerHostEntity {
    /**
     * Kept as a float, while every memory value is a long.
     */
    private final float cpu;
    private final long memoryUsed;
    private final long memoryAvailable;
    private final long memoryQuotaUsed;
    private final long memoryQuotaAvailable;
    private final long memorySharedUsed;
    private final long memorySharedAvailable;

    /**
     * The last seven arguments are cpu followed by used/available for memory, quota and shared, in
     * that order. All six memory values are long, so a swapped pair still compiles.
     */
    public ResourceGroupPerHostEntityV6(int clusterId, int groupId, LocalDateTime datetime, String hostName,
                                        float cpu,
                                        long memoryUsed,
                                        long memoryAvailable,
                                        long memoryQuotaUsed,
                                        long memoryQuotaAvailable,
                                        long memorySharedUsed,
                                        long memorySharedAvailable) {
        // Passes the key fields up first, as Java requires, before the added metrics are assigned.
        super(clusterId, groupId, datetime, hostName);
        this.cpu = cpu;
        this.memoryUsed = memoryUsed;
        this.memoryAvailable = memoryAvailable;
        this.memoryQuotaUsed = memoryQuotaUsed;
        this.memoryQuotaAvailable = memoryQuotaAvailable;
        this.memorySharedUsed = memorySharedUsed;
        this.memorySharedAvailable = memorySharedAvailable;
    }

    public float getCpu() {
        return cpu;
    }

    public long getMemoryUsed() {
        return memoryUsed;
    }

    public long getMemoryAvailable() {
        return memoryAvailable;
    }

    public long getMemoryQuotaUsed() {
        return memoryQuotaUsed;
    }

    public long getMemoryQuotaAvailable() {
        return memoryQuotaAvailable;
    }

    public long getMemorySharedUsed() {
        return memorySharedUsed;
    }

    public long getMemorySharedAvailable() {
        return memorySharedAvailable;
    }
}
