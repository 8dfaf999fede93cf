/*
 * Spring service that builds blocking stubs for the ADB utility gRPC service, one per target
 * address. The channels come from the base class, using the grpc.timeout and grpc.retry-count
 * properties. Any exception while opening the channel or creating the stub is logged with its
 * stack trace and becomes an empty Optional, so callers see absence rather than an error.
 */
package io.arenadata.adcc.ui.common.grpc.factory.impl;

import ADBCC.AdbUtilityServiceGrpc;
import ADBCC.AdbUtilityServiceGrpc.AdbUtilityServiceBlockingStub;

import io.arenadata.adcc.ui.common.grpc.factory.GrpcStubFactory;
import io.arenadata.grpc.ManagedChannelFactory;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class GrpcAgentStubFactory extends AbstractGrpcFactory implements
    GrpcStubFactory<AdbUtilityServiceGrpc.AdbUtilityServiceBlockingStub> {

    public GrpcAgentStubFactory(@Value("${grpc.timeout}") int timeout,
                                @Value("${grpc.retry-count}") int retryCount,
                                final ManagedChannelFactory managedChannelFactory) {
        super(timeout, retryCount, managedChannelFactory);
    }

    @Override
    public Optional<AdbUtilityServiceBlockingStub> get(final String target) {
        try {
            return Optional.of(AdbUtilityServiceGrpc.newBlockingStub(getChannel(target)));
        } catch (Exception e) {
            // The exception is logged here because it goes no further than this method.
            log.error(e.getMessage(), e);
            return Optional.empty();
        }
    }

}
