/*
 * Per-segment resource-group sample that extends ResourceGroupPerSegmentEntity with a CPU value
 * and three used/available memory pairs: overall, quota and shared. The base class takes the
 * cluster, group and segment ids, the time and the host name. This class adds only final fields
 * and their getters, the same set the per-host variant carries.
 */
package io.arenadata.adcc.metricdb.v6;

import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerSegmentEntity;

import java.time.LocalDateTime;

public class ResourceGroupPerSegmentEntityV6 extends ResourceGroupPerSegmentEntity {
    /**
     * Float, unlike the six long memory fields below.
     */
    private final float cpu;
    private final long memoryUsed;
    private final long memoryAvailable;
    private final long memoryQuotaUsed;
    private final long memoryQuotaAvailable;
    private final long memorySharedUsed;
    private final long memorySharedAvailable;

    /**
     * Three int ids come first in the order cluster, group, segment. Swapping them compiles
     * silently, as does swapping any of the six long memory values.
     */
    public ResourceGroupPerSegmentEntityV6(int clusterId,
                                           int groupId,
                                           int segmentId,
                                           LocalDateTime datetime,
                                           String hostName,
                                           float cpu,
                                           long memoryUsed,
                                           long memoryAvailable,
                                           long memoryQuotaUsed,
                                           long memoryQuotaAvailable,
                                           long memorySharedUsed,
                                           long memorySharedAvailable) {
        // Forwards the five identifying arguments in the base constructor's order, before this
        // class sets its own fields.
        super(clusterId, groupId, segmentId, datetime, hostName);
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
