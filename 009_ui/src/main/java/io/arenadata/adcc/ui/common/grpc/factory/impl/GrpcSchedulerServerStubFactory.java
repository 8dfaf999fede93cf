/*
 * Spring service that builds blocking stubs for the scheduler job gRPC service, one per target
 * address. The channels come from the base class, using the grpc.timeout and grpc.retry-count
 * properties. Any exception while opening the channel or creating the stub is logged with its
 * stack trace and turned into an empty Optional, so a provider can skip that target.
 */
package io.arenadata.adcc.ui.common.grpc.factory.impl;

import ADBCC.SchedulerJobServiceGrpc;
import ADBCC.SchedulerJobServiceGrpc.SchedulerJobServiceBlockingStub;

import io.arenadata.adcc.ui.common.grpc.factory.GrpcStubFactory;
import io.arenadata.grpc.ManagedChannelFactory;

import java.util.Optional;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class GrpcSchedulerServerStubFactory extends AbstractGrpcFactory implements GrpcStubFactory<SchedulerJobServiceBlockingStub> {

    public GrpcSchedulerServerStubFactory(@Value("${grpc.timeout}") int timeout,
                                          @Value("${grpc.retry-count}") int retryCount,
                                          final ManagedChannelFactory managedChannelFactory) {
        super(timeout, retryCount, managedChannelFactory);
    }

    @Override
    public Optional<SchedulerJobServiceBlockingStub> get(String target) {
        try {
            return Optional.of(SchedulerJobServiceGrpc.newBlockingStub(getChannel(target)));
        } catch (Exception e) {
            // Logged at error level because the empty Optional returned next carries no cause.
            log.error(e.getMessage(), e);
            return Optional.empty();
        }
    }
}
