/*
 * Holds one ADB 7 resource-group configuration row. The base class keeps id, name, concurrency and
 * cpuset, and this subclass adds memory limit, CPU max percent, CPU weight and min cost as final
 * ints, set once by AdbDaoV7Impl's mapper.
 */
package io.arenadata.adcc.adb.v7;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;

public class ResourceGroupConfigV7DaoDto extends ResourceGroupConfigDaoDto {
    private final int memoryLimit;
    private final int cpuMaxPercent;
    private final int cpuWeight;
    private final int minCost;

    /**
     * The parameter order differs from the SELECT column order: cpuSet comes fourth and
     * memoryLimit fifth, as the DAO mapper passes them.
     */
    public ResourceGroupConfigV7DaoDto(int groupId,
                                       String groupName,
                                       int concurrency,
                                       String cpuSet,
                                       int memoryLimit,
                                       int cpuMaxPercent,
                                       int cpuWeight,
                                       int minCost) {
        super(groupId, groupName, concurrency, cpuSet);
        this.memoryLimit = memoryLimit;
        this.cpuMaxPercent = cpuMaxPercent;
        this.cpuWeight = cpuWeight;
        this.minCost = minCost;
    }

    public int getMemoryLimit() {
        return memoryLimit;
    }

    public int getCpuMaxPercent() {
        return cpuMaxPercent;
    }

    public int getCpuWeight() {
        return cpuWeight;
    }

    public int getMinCost() {
        return minCost;
    }
}
