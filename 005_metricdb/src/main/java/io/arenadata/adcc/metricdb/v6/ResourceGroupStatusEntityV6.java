/*
 * Resource-group status sample that extends ResourceGroupStatusEntity with a CPU value and three
 * used/available memory pairs: overall, quota and shared. The base class keeps the group's name
 * and its running, queueing, queued, executed and total queue duration figures. The added values
 * are final and read only through getters.
 */
package io.arenadata.adcc.metricdb.v6;

import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupStatusEntity;

import java.time.LocalDateTime;

public class ResourceGroupStatusEntityV6 extends ResourceGroupStatusEntity {
    private final float cpu;
    private final long memoryUsed;
    private final long memoryAvailable;
    private final long memoryQuotaUsed;
    private final long memoryQuotaAvailable;
    private final long memorySharedUsed;
    private final long memorySharedAvailable;

    /**
     * Sixteen positional arguments: the first nine go to the base class, and the last seven are
     * cpu and the memory pairs in used/available order.
     */
    public ResourceGroupStatusEntityV6(int clusterId, int groupId, LocalDateTime datetime, String groupName, int numRunning, int numQueueing, long numQueued, long numExecuted, long totalQueueDuration, float cpu, long memoryUsed, long memoryAvailable, long memoryQuotaUsed, long memoryQuotaAvailable, long memorySharedUsed, long memorySharedAvailable) {
        // Forwards the group's counters unchanged, so their order must match the base
        // constructor's.
        super(clusterId, groupId, datetime, groupName, numRunning, numQueueing, numQueued, numExecuted, totalQueueDuration);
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
