/*
 * Holds one version 6 resource group's usage on one segment, for the per-segment status list that
 * AdbDaoV6Impl returns through the ResourceGroupStatusSegmentEntity interface. Callers cast to
 * this class to reach the CPU and memory getters, which the interface leaves out.
 */
package io.arenadata.adcc.adb.v6;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusSegmentEntity;

/**
 * Immutable per-segment resource group row of version 6. cpu is the percentage the catalog shows;
 * the memory figures hold bytes, as scaled by the DAO.
 */
public class ResourceGroupStatusSegmentV6Entity implements ResourceGroupStatusSegmentEntity {
    private final int groupId;
    private final int segmentId;
    /**
     * Comes from the primary entry for the segment's content id. Content 0 also has a mirror on
     * sdw2, yet AdbDaoV6ImplTest still expects sdw1.
     */
    private final String hostname;
    private final float cpu;
    /**
     * These are longs because byte counts outgrow int. 4096 MiB is 4096 * 1048576 = 4294967296,
     * which is past Integer.MAX_VALUE of 2147483647. A catalog value of 10 arrives here as
     * 10485760.
     */
    private final long memoryUsed;
    private final long memoryAvailable;
    private final long memoryQuotaUsed;
    private final long memoryQuotaAvailable;
    private final long memorySharedUsed;
    private final long memorySharedAvailable;

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public int getSegmentId() {
        return segmentId;
    }

    @Override
    public String getHostname() {
        return hostname;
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

    /**
     * The memory longs come as used/available pairs for memory, quota and shared; swapped longs
     * compile silently.
     */
    public ResourceGroupStatusSegmentV6Entity(int groupId,
                                              int segmentId,
                                              String hostname,
                                              float cpu,
                                              long memoryUsed,
                                              long memoryAvailable,
                                              long memoryQuotaUsed,
                                              long memoryQuotaAvailable,
                                              long memorySharedUsed,
                                              long memorySharedAvailable) {
        this.groupId = groupId;
        this.segmentId = segmentId;
        this.hostname = hostname;
        this.cpu = cpu;
        this.memoryUsed = memoryUsed;
        this.memoryAvailable = memoryAvailable;
        this.memoryQuotaUsed = memoryQuotaUsed;
        this.memoryQuotaAvailable = memoryQuotaAvailable;
        this.memorySharedUsed = memorySharedUsed;
        this.memorySharedAvailable = memorySharedAvailable;
    }
}
