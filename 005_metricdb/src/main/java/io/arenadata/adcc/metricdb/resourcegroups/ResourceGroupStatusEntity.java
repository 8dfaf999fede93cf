/*
 * Holds, immutably, one resource group's status as read back by ResourceGroupDao: cluster, group,
 * time, name and the query counters.
 */
package io.arenadata.adcc.metricdb.resourcegroups;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class ResourceGroupStatusEntity implements ResourceGroupEntity {

    private final int clusterId;

    private final int groupId;

    private final LocalDateTime datetime;

    private final String groupName;

    private final int numRunning;

    private final int numQueueing;

    private final long numQueued;

    private final long numExecuted;

    private final long totalQueueDuration;

    public ResourceGroupStatusEntity(int clusterId,
                                     int groupId,
                                     LocalDateTime datetime,
                                     String groupName,
                                     int numRunning,
                                     int numQueueing,
                                     long numQueued,
                                     long numExecuted,
                                     long totalQueueDuration) {
        this.clusterId = clusterId;
        this.groupId = groupId;
        this.datetime = datetime;
        this.groupName = groupName;
        this.numRunning = numRunning;
        this.numQueueing = numQueueing;
        this.numQueued = numQueued;
        this.numExecuted = numExecuted;
        this.totalQueueDuration = totalQueueDuration;
    }
}
