/*
 * UI server entry: the shared fields copied from a base InstanceMetadataInfo, plus gRPC and HTTP
 * ports and a list of cluster info objects.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.rest.dto;

import io.arenadata.adcc.ui.common.adb.service.dto.AdbClusterInfoDto;

import java.util.List;

public class UIServerInstanceMetadataInfo extends InstanceMetadataInfo {
    private final Integer grpcPort;
    private final Integer httpPort;
    /**
     * Despite its name, this field is a list of AdbClusterInfoDto objects, and the constructor
     * stores the given list without copying it.
     */
    private final List<AdbClusterInfoDto> adbVersion;

    public UIServerInstanceMetadataInfo(final InstanceMetadataInfo dto,
                                        final Integer grpcPort,
                                        final Integer httpPort,
                                        final List<AdbClusterInfoDto> adbVersion) {
        super(dto);
        this.grpcPort = grpcPort;
        this.httpPort = httpPort;
        this.adbVersion = adbVersion;
    }

    public Integer getGrpcPort() {
        return grpcPort;
    }

    public Integer getHttpPort() {
        return httpPort;
    }

    public List<AdbClusterInfoDto> getAdbVersion() {
        return adbVersion;
    }
}
