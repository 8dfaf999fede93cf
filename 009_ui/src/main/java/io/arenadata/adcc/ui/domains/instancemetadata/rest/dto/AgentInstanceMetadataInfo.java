/*
 * Extends the shared instance fields with the agent's cluster name and its own load ratio. The
 * constructor copies the shared fields from an existing InstanceMetadataInfo and adds the two
 * extra values.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.rest.dto;

import io.arenadata.adcc.common.dto.LoadRatioInfoDto;

public class AgentInstanceMetadataInfo extends InstanceMetadataInfo {
    private final String clusterName;
    private final LoadRatioInfoDto loadRatioInfo;

    public AgentInstanceMetadataInfo(
        final InstanceMetadataInfo dto, final String clusterName, final LoadRatioInfoDto loadRatioInfo
    ) {
        super(dto);
        this.clusterName = clusterName;
        this.loadRatioInfo = loadRatioInfo;
    }

    public String getClusterName() {
        return clusterName;
    }

    public LoadRatioInfoDto getLoadRatioInfo() {
        return loadRatioInfo;
    }
}
