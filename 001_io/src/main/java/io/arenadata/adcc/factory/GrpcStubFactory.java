/*
 * Builds a matched pair of UICacheService gRPC stubs, one asynchronous and one blocking, on a
 * single channel. The channel comes from ManagedChannelFactory for the given target, timeout and
 * retry count. Any exception from creating the channel is rethrown unchecked, keeping its message
 * and cause.
 */
package io.arenadata.adcc.factory;

import ADBCC.UI.UICacheServiceGrpc;

import io.arenadata.adcc.dto.GrpcStubsDto;
import io.arenadata.grpc.ManagedChannelFactory;
import io.grpc.ManagedChannel;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class GrpcStubFactory {
    private final ManagedChannelFactory managedChannelFactory;

    public GrpcStubsDto<UICacheServiceGrpc.UICacheServiceStub, UICacheServiceGrpc.UICacheServiceBlockingStub> getUICacheServiceStubs(String target,
                                                                                                                                      int grpcTimeout,
                                                                                                                                      int retryCount) {
        // The two stubs share this one channel, so shutting the channel down affects both of them.
        ManagedChannel managedChannel = getManagedChannel(target, grpcTimeout, retryCount);
        return new GrpcStubsDto<>(
                UICacheServiceGrpc.newStub(managedChannel),
                UICacheServiceGrpc.newBlockingStub(managedChannel)
        );
    }

    private ManagedChannel getManagedChannel(String target, int timeout, int retryCount) {
        try {
            return managedChannelFactory.create(target, timeout, retryCount);
        } catch (Exception e) {
            // Wrapping the exception lets callers use this method without declaring checked
            // exceptions. The original exception stays available as the cause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
