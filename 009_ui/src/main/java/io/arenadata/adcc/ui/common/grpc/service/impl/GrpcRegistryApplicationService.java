/*
 * Holds blocking stubs for the discovery registry application service, built from
 * eureka.grpc.targets. A stub counts as available when healthCheck with an empty message returns
 * normally.
 */
package io.arenadata.adcc.ui.common.grpc.service.impl;

import com.google.protobuf.Empty;

import io.arenadata.adcc.ui.common.grpc.factory.GrpcStubFactory;
import io.arenadata.adcc.ui.common.grpc.service.AbstractGrpcRegistryService;
import io.arenadata.discovery.RegistryApplicationServiceGrpc.RegistryApplicationServiceBlockingStub;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class GrpcRegistryApplicationService
        extends AbstractGrpcRegistryService<RegistryApplicationServiceBlockingStub> {

    public GrpcRegistryApplicationService(
            GrpcStubFactory<RegistryApplicationServiceBlockingStub> grpcStubFactory,
            @Value("${eureka.grpc.targets}") final String targets
    ) {
        super(grpcStubFactory, targets);
    }

    @Override
    protected void healthCheck(RegistryApplicationServiceBlockingStub stub) {
        // The response is ignored; any exception thrown here marks the stub unavailable.
        stub.healthCheck(Empty.getDefaultInstance());
    }
}
