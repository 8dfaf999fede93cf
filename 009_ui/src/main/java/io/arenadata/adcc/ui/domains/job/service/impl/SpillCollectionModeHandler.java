/*
 * Forwards a changed spill metrics collection mode from the METRICS application-config group to
 * the ADCC server over gRPC. The mode parameter is read as a string and converted by name to the
 * protobuf enum before the update request is sent.
 */
package io.arenadata.adcc.ui.domains.job.service.impl;

import ADBCC.adccUpdateService.AdccUpdateServiceModel;

import io.arenadata.adcc.common.enums.appconfig.AppConfigGroupName;
import io.arenadata.adcc.common.enums.appconfig.AppConfigParamName;
import io.arenadata.adcc.ui.common.exception.AdccServerUnavailableException;
import io.arenadata.adcc.ui.common.grpc.provider.GrpcAdccServerStubProvider;
import io.arenadata.adcc.ui.domains.appconfig.service.AppConfigHandler;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class SpillCollectionModeHandler implements AppConfigHandler {

    private final GrpcAdccServerStubProvider grpcServiceStubProvider;

    @Override
    public void execute(Map<AppConfigParamName, Object> parameters) {
        // valueOf needs the exact enum constant name. An unknown name throws
        // IllegalArgumentException and a missing parameter throws NullPointerException, both
        // before any request goes out. An empty provider result becomes
        // AdccServerUnavailableException.
        grpcServiceStubProvider.execute(stub -> stub.updateSpillMetricCollectionMode(
                AdccUpdateServiceModel.SpillMetricCollectionModeUpdateRequest.newBuilder()
                        .setNewMode(AdccUpdateServiceModel.SpillMetricCollectionMode.valueOf(
                                ((String) parameters.get(AppConfigParamName.SPILL_METRICS_COLLECTION_MODE))))
                        .build()))
                .orElseThrow(AdccServerUnavailableException::new);
    }

    @Override
    public AppConfigGroupName getGroup() {
        return AppConfigGroupName.METRICS;
    }

    public SpillCollectionModeHandler(final GrpcAdccServerStubProvider grpcServiceStubProvider) {
        this.grpcServiceStubProvider = grpcServiceStubProvider;
    }
}
