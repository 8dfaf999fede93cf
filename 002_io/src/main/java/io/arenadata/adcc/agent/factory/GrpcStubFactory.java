/*
 * Opens a gRPC channel through ManagedChannelFactory and wraps it, together with an async stub and
 * a blocking stub built on that channel, in a StubsDto. Any exception while creating them is
 * logged and turned into an empty Optional instead of propagating.
 */
package io.arenadata.adcc.agent.factory;

import ADBCC.AdccServiceGrpc;

import io.arenadata.adcc.agent.dto.StubsDto;
import io.arenadata.grpc.ManagedChannelFactory;
import io.grpc.ManagedChannel;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class GrpcStubFactory {

    private final ManagedChannelFactory managedChannelFactory;

    public Optional<StubsDto<AdccServiceGrpc.AdccServiceStub, AdccServiceGrpc.AdccServiceBlockingStub>>
    getAdccServiceStubs(final String target, int timeout, int retryCount) {
        try {
            ManagedChannel channel = managedChannelFactory.create(target, timeout, retryCount);
            // The channel itself is returned with the stubs so the holder of the DTO can manage
            // it.
            return Optional.of(new StubsDto<>(
                    AdccServiceGrpc.newStub(channel),
                    AdccServiceGrpc.newBlockingStub(channel),
                    channel));
        } catch (Exception e) {
            log.error("Error when creating adcc stubs", e);
        }
        return Optional.empty();
    }
}
