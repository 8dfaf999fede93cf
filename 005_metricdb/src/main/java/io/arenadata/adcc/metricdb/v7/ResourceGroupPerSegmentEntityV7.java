/*
 * Immutable per-segment resource group reading that adds a vmem usage value to the base
 * per-segment record. The V7 DAO fills it from the vmem_usage column of the per-segment table.
 */
package io.arenadata.adcc.metricdb.v7;

import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerSegmentEntity;

import java.time.LocalDateTime;

public class ResourceGroupPerSegmentEntityV7 extends ResourceGroupPerSegmentEntity {

    private final long vmemUsage;

    public ResourceGroupPerSegmentEntityV7(int clusterId, int groupId, int segmentId,
                                           LocalDateTime datetime, String hostName, long vmemUsage) {
        super(clusterId, groupId, segmentId, datetime, hostName);
        this.vmemUsage = vmemUsage;
    }

    public long getVmemUsage() {
        return vmemUsage;
    }
}
