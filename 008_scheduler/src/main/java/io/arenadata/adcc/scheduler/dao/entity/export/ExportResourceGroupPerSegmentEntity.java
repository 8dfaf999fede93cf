/*
 * Immutable export sample of one resource group on one segment of a host: CPU as a float, plus
 * used and available amounts as long for memory, memory quota and shared memory.
 */
package io.arenadata.adcc.scheduler.dao.entity.export;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ExportResourceGroupPerSegmentEntity {

    private final int clusterId;
    private final int groupId;
    private final String hostname;
    private final int segmentId;
    private final Timestamp datetime;
    private final float cpu;
    private final long memoryUsed;
    private final long memoryAvailable;
    private final long memoryQuotaUsed;
    private final long memoryQuotaAvailable;
    private final long memorySharedUsed;
    private final long memorySharedAvailable;
}
