/*
 * Carries one instance's metadata plus three values an ADBM agent reports. The constructor hands
 * dto to the base class, which takes over its fields, and stores the three extras as given. They
 * are final and exposed through getters only, so they never change after construction.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.rest.dto;

/**
 * Adds the cluster, the segment id and the cluster's status as an ADBM agent publishes them to the
 * base fields copied from dto.
 */
public class AdbmAgentInstanceMetadataInfo extends InstanceMetadataInfo {
    private final String clusterName;
    private final String segmentId;
    private final String adbStatus;

    public AdbmAgentInstanceMetadataInfo(final InstanceMetadataInfo dto, final String clusterName,
                                         final String segmentId, final String adbStatus) {
        super(dto);
        this.clusterName = clusterName;
        this.segmentId = segmentId;
        this.adbStatus = adbStatus;
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getSegmentId() {
        return segmentId;
    }

    public String getAdbStatus() {
        return adbStatus;
    }
}
