/*
 * Server instance entry: the shared fields copied from a base InstanceMetadataInfo, plus gRPC and
 * HTTP ports, the server's own load ratio and its roles, which are kept as a single string.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.rest.dto;

import io.arenadata.adcc.common.dto.LoadRatioInfoDto;

public class ServerInstanceMetadataInfo extends InstanceMetadataInfo {
    private final Integer grpcPort;
    private final Integer httpPort;
    /**
     * A per-server figure. The value aggregated over all servers sits in the LoadRatioWrapDto that
     * holds these entries.
     */
    private final LoadRatioInfoDto loadRatioInfo;
    private final String serverRoles;

    public ServerInstanceMetadataInfo(
        final InstanceMetadataInfo dto, final Integer grpcPort, final Integer httpPort,
        final LoadRatioInfoDto loadRatioInfo, final String serverRoles) {
        super(dto);
        this.grpcPort = grpcPort;
        this.httpPort = httpPort;
        this.loadRatioInfo = loadRatioInfo;
        this.serverRoles = serverRoles;
    }

    public Integer getGrpcPort() {
        return grpcPort;
    }

    public Integer getHttpPort() {
        return httpPort;
    }

    public LoadRatioInfoDto getLoadRatioInfo() {
        return loadRatioInfo;
    }

    public String getServerRoles() {
        return serverRoles;
    }
}
