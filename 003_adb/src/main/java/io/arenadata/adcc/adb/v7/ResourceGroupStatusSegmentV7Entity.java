/*
 * Immutable per-segment resource-group status row, built by AdbDaoV7Impl from the segment view
 * joined to the primary segment configuration. Besides the interface's group id, segment id and
 * hostname, it carries the group name and the vmem usage, which the DAO has already multiplied by
 * BYTES_COEFFICIENT.
 */
package io.arenadata.adcc.adb.v7;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusSegmentEntity;

public class ResourceGroupStatusSegmentV7Entity implements ResourceGroupStatusSegmentEntity {
    private final int groupId;
    private final int segmentId;
    private final String hostname;
    private final String groupName;
    private final long vmemUsage;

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

    public String getGroupName() {
        return groupName;
    }

    public long getVmemUsage() {
        return vmemUsage;
    }

    /**
     * hostname comes before groupName, so swapping the two String arguments still compiles but
     * mixes the fields.
     */
    public ResourceGroupStatusSegmentV7Entity(int groupId, int segmentId, String hostname, String groupName, long vmemUsage) {
        this.groupId = groupId;
        this.segmentId = segmentId;
        this.hostname = hostname;
        this.groupName = groupName;
        this.vmemUsage = vmemUsage;
    }
}
