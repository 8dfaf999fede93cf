/*
 * Holds, immutably, a host that a resource group was reported on at a given time; the per-host
 * ResourceGroupDao reads return rows of this type.
 */
package io.arenadata.adcc.metricdb.resourcegroups;

import java.time.LocalDateTime;

public class ResourceGroupPerHostEntity implements ResourceGroupEntity {
    private final int clusterId;

    private final int groupId;

    private final LocalDateTime datetime;

    private final String hostName;

    /**
     * No argument is checked, so a null datetime is kept and later becomes 0 or null in the
     * ResourceGroupEntity conversions.
     */
    public ResourceGroupPerHostEntity(int clusterId, int groupId, LocalDateTime datetime, String hostName) {
        this.clusterId = clusterId;
        this.groupId = groupId;
        this.datetime = datetime;
        this.hostName = hostName;
    }

    @Override
    public int getClusterId() {
        return clusterId;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public LocalDateTime getDatetime() {
        return datetime;
    }

    public String getHostName() {
        return hostName;
    }
}
