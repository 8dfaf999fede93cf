/*
 * Spring service that builds blocking stubs for the registry application gRPC service, one per
 * target address. The channels come from the base class, using the grpc.timeout and
 * grpc.retry-count properties. A failure while opening the channel or creating the stub is logged
 * at error level with its stack trace and returned as an empty Optional. Callers therefore never
 * receive the exception and must treat an empty result as "could not connect".
 */
package io.arenadata.adcc.ui.common.grpc.factory.impl;

import io.arenadata.adcc.ui.common.grpc.factory.GrpcStubFactory;
import io.arenadata.discovery.RegistryApplicationServiceGrpc;
import io.arenadata.discovery.RegistryApplicationServiceGrpc.RegistryApplicationServiceBlockingStub;
import io.arenadata.grpc.ManagedChannelFactory;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class GrpcRegistryApplicationStubFactory extends AbstractGrpcFactory implements GrpcStubFactory<RegistryApplicationServiceBlockingStub> {

    public GrpcRegistryApplicationStubFactory(@Value("${grpc.timeout}") int timeout,
                                              @Value("${grpc.retry-count}") int retryCount,
                                              final ManagedChannelFactory managedChannelFactory) {
        super(timeout, retryCount, managedChannelFactory);
    }

    @Override
    public Optional<RegistryApplicationServiceBlockingStub> get(final String target) {
        try {
            return Optional.of(RegistryApplicationServiceGrpc.newBlockingStub(getChannel(target)));
        } catch (Exception e) {
            // The exception stops here; only the log keeps its details.
            log.error(e.getMessage(), e);
            return Optional.empty();
        }
    }

}
