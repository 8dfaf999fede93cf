/*
 * Spring service that builds blocking stubs for the Adcc update gRPC service, one per target
 * address. The channels come from the base class, using the grpc.timeout and grpc.retry-count
 * properties. A failure while opening the channel or creating the stub is logged with its stack
 * trace and becomes an empty Optional. The caller can then skip that target instead of failing.
 */
package io.arenadata.adcc.ui.common.grpc.factory.impl;

import ADBCC.AdccUpdateServiceGrpc;
import ADBCC.AdccUpdateServiceGrpc.AdccUpdateServiceBlockingStub;

import io.arenadata.adcc.ui.common.grpc.factory.GrpcStubFactory;
import io.arenadata.grpc.ManagedChannelFactory;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class GrpcAdccServerStubFactory extends AbstractGrpcFactory implements GrpcStubFactory<AdccUpdateServiceBlockingStub> {

    public GrpcAdccServerStubFactory(@Value("${grpc.timeout}") int timeout,
                                     @Value("${grpc.retry-count}") int retryCount,
                                     final ManagedChannelFactory managedChannelFactory) {
        super(timeout, retryCount, managedChannelFactory);
    }

    @Override
    public Optional<AdccUpdateServiceBlockingStub> get(String target) {
        try {
            return Optional.of(AdccUpdateServiceGrpc.newBlockingStub(getChannel(target)));
        } catch (Exception e) {
            // Logged at error level because the caller only sees an empty result and never gets
            // the exception itself.
            log.error(e.getMessage(), e);
            return Optional.empty();
        }
    }
}
