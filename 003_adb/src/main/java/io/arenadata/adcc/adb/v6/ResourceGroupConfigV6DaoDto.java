/*
 * Carries one version 6 resource group's settings as read from the catalog, adding to the id,
 * name, concurrency and CPU set that ResourceGroupConfigDaoDto keeps. AdbDaoV6ImplTest casts what
 * getResourceGroupById returns to this class to reach the extra getters.
 */
package io.arenadata.adcc.adb.v6;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;

/**
 * Adds the CPU-rate, memory and memory-auditor columns of the version 6 gp_resgroup_config to the
 * base group config. All fields are final.
 */
public class ResourceGroupConfigV6DaoDto extends ResourceGroupConfigDaoDto {
    private final int memoryLimit;
    /**
     * Can be -1: etl_group's capability 2 row holds '-1', and AdbDaoV6ImplTest expects
     * getCpuRateLimit to return -1.
     */
    private final int cpuRateLimit;
    private final int memorySharedQuota;
    private final int memorySpillRatio;
    /**
     * Holds the name of a MemoryAuditor constant as text. The test reads cgroup for a group whose
     * capability 6 row is '1', and vmtracker for a group with no such row.
     */
    private final String memoryAuditor;

    /**
     * Six of these arguments are ints. Callers must match this order exactly, since a swapped
     * pair still compiles.
     */
    public ResourceGroupConfigV6DaoDto(int groupId,
                                       String groupName,
                                       int concurrency,
                                       String cpuSet,
                                       int memoryLimit,
                                       int cpuRateLimit,
                                       int memorySharedQuota,
                                       int memorySpillRatio,
                                       String memoryAuditor) {
        super(groupId, groupName, concurrency, cpuSet);
        this.memoryLimit = memoryLimit;
        this.cpuRateLimit = cpuRateLimit;
        this.memorySharedQuota = memorySharedQuota;
        this.memorySpillRatio = memorySpillRatio;
        this.memoryAuditor = memoryAuditor;
    }

    public int getMemoryLimit() {
        return memoryLimit;
    }

    public int getCpuRateLimit() {
        return cpuRateLimit;
    }

    public int getMemorySharedQuota() {
        return memorySharedQuota;
    }

    public int getMemorySpillRatio() {
        return memorySpillRatio;
    }

    public String getMemoryAuditor() {
        return memoryAuditor;
    }
}
