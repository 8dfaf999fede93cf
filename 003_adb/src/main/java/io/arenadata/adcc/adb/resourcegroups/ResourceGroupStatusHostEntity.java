/*
 * Immutable per-host snapshot for one resource group, pairing the group id and name with a host
 * name, a float CPU figure and a long memory figure; all fields are final and set only by the
 * constructor.
 */
package io.arenadata.adcc.adb.resourcegroups;

public class ResourceGroupStatusHostEntity {

    private final int groupId;
    private final String groupName;
    private final String hostname;
    private final float cpuUsage;
    private final long memoryUsage;

    public int getGroupId() {
        return groupId;
    }
    public String getGroupName() {
        return groupName;
    }
    public String getHostname() {
        return hostname;
    }
    public float getCpuUsage() {
        return cpuUsage;
    }
    public long getMemoryUsage() {
        return memoryUsage;
    }

    public ResourceGroupStatusHostEntity(int groupId, String groupName, String hostname, float cpuUsage, long memoryUsage) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.hostname = hostname;
        this.cpuUsage = cpuUsage;
        this.memoryUsage = memoryUsage;
    }
}
