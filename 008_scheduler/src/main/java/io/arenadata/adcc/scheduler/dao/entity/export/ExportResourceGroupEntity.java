/*
 * Immutable export snapshot of one cluster resource group at a point in time: running and queueing
 * counts as int, and queued, executed and total queue duration as long.
 */
package io.arenadata.adcc.scheduler.dao.entity.export;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ExportResourceGroupEntity {

    private final int clusterId;
    private final int groupId;
    private final Timestamp datetime;
    private final String groupName;
    private final int  numRunning;
    private final int  numQueueing;
    private final long numQueued;
    private final long numExecuted;
    private final long totalQueueDuration;
}
