/*
 * Scheduler instance entry: the shared fields copied from a base InstanceMetadataInfo, plus its
 * gRPC and HTTP ports and its own export counter.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.rest.dto;

import io.arenadata.adcc.common.dto.ExportCounterDto;

public class SchedulerInstanceMetadataInfo extends InstanceMetadataInfo {
    /**
     * The ports are boxed Integer rather than int, so a missing port can be carried as null
     * instead of a numeric value.
     */
    private final Integer grpcPort;
    private final Integer httpPort;
    private final ExportCounterDto exportCounterDto;

    public SchedulerInstanceMetadataInfo(final InstanceMetadataInfo dto,
                                         final Integer grpcPort,
                                         final Integer httpPort,
                                         final ExportCounterDto exportCounterDto) {
        super(dto);
        this.grpcPort = grpcPort;
        this.httpPort = httpPort;
        this.exportCounterDto = exportCounterDto;
    }

    public Integer getGrpcPort() {
        return grpcPort;
    }

    public Integer getHttpPort() {
        return httpPort;
    }

    public ExportCounterDto getExportCounterDto() {
        return exportCounterDto;
    }
}
