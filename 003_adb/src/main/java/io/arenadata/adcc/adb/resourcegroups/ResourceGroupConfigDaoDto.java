/*
 * Holds the config fields that every resource group shares across versions, all set once in the
 * constructor. Subclasses add the fields that depend on the version.
 */
package io.arenadata.adcc.adb.resourcegroups;

import lombok.Getter;

@Getter
public abstract class ResourceGroupConfigDaoDto {
    private final int groupId;
    private final String groupName;
    private final int concurrency;
    private final String cpuSet;

    public ResourceGroupConfigDaoDto(int groupId, String groupName, int concurrency, String cpuSet) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.concurrency = concurrency;
        this.cpuSet = cpuSet;
    }
}
