/*
 * Holds, immutably, a resource group's presence on one segment and its host at a given time; the
 * per-segment ResourceGroupDao reads return rows of this type.
 */
package io.arenadata.adcc.metricdb.resourcegroups;

import java.time.LocalDateTime;

import lombok.Getter;

/**
 * Lombok generates getClusterId, getGroupId and getDatetime, which satisfy ResourceGroupEntity,
 * along with getSegmentId and getHostName.
 */
@Getter
public class ResourceGroupPerSegmentEntity implements ResourceGroupEntity {
    private final int clusterId;

    private final int groupId;

    private final int segmentId;

    private final LocalDateTime datetime;

    private final String hostName;

    public ResourceGroupPerSegmentEntity(int clusterId, int groupId, int segmentId, LocalDateTime datetime, String hostName) {
        this.clusterId = clusterId;
        this.groupId = groupId;
        this.segmentId = segmentId;
        this.datetime = datetime;
        this.hostName = hostName;
    }
}
