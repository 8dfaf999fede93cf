/*
 * A generic immutable holder for an asynchronous stub, a blocking stub and a gRPC ManagedChannel,
 * with getters generated by Lombok.
 */
package io.arenadata.adcc.agent.dto;

import io.grpc.ManagedChannel;

import lombok.Getter;

@Getter
public class StubsDto<T, B> {
    private final T stub;
    private final B blockingStub;
    private final ManagedChannel channel;

    public StubsDto(T stub, B blockingStub, ManagedChannel channel) {
        this.stub = stub;
        this.blockingStub = blockingStub;
        this.channel = channel;
    }
}
