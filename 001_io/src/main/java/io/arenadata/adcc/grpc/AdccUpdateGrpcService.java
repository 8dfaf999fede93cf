/*
 * Accepts update pushes for query statuses, transaction statuses, the spill metric collection mode
 * and wait events, and acknowledges each with an empty message. These handlers do not check
 * whether a cluster is active, do not count messages and do not catch exceptions. An exception
 * therefore leaves the handler before any reply is sent and is left to the gRPC runtime. The spill
 * mode update changes a shared properties object in place.
 */
package io.arenadata.adcc.grpc;

import ADBCC.AdccUpdateServiceGrpc;
import ADBCC.adccUpdateService.AdccUpdateServiceModel;

import com.google.protobuf.Empty;

import io.arenadata.adcc.provider.SpillPropertiesProvider;
import io.arenadata.adcc.service.QueryService;
import io.arenadata.adcc.service.TransactionService;
import io.arenadata.adcc.service.WaitEventService;
import io.grpc.stub.StreamObserver;

import lombok.RequiredArgsConstructor;

import org.lognet.springboot.grpc.GRpcService;

@RequiredArgsConstructor
@GRpcService
public class AdccUpdateGrpcService extends AdccUpdateServiceGrpc.AdccUpdateServiceImplBase {

    private final QueryService queryService;
    private final TransactionService transactionService;
    private final SpillPropertiesProvider spillPropertiesProvider;
    private final WaitEventService waitEventService;

    @Override
    public void healthCheck(final Empty request,
                            final StreamObserver<Empty> responseObserver) {
        // The health check only acknowledges the call and does no other work.
        defaultHandler(responseObserver);
    }

    @Override
    public void updateQueryStatuses(final AdccUpdateServiceModel.UpdateQueryStatusesRequest requests,
                                    final StreamObserver<Empty> responseObserver) {
        // Each request is passed to queryService.update in list order. A failure stops the
        // remaining requests, and the ones already handled stay applied.
        requests.getRequestsList().forEach(queryService::update);
        defaultHandler(responseObserver);
    }

    @Override
    public void updateTransactionStatuses(final AdccUpdateServiceModel.UpdateTransactionStatusesRequest requests,
                                          final StreamObserver<Empty> responseObserver) {
        // Each transaction status request goes to transactionService.updateStatus in list order.
        requests.getRequestsList().forEach(transactionService::updateStatus);
        defaultHandler(responseObserver);
    }

    @Override
    public void updateSpillMetricCollectionMode(AdccUpdateServiceModel.SpillMetricCollectionModeUpdateRequest request,
                                                StreamObserver<Empty> responseObserver) {
        AdccUpdateServiceModel.SpillMetricCollectionMode newMode = request.getNewMode();
        // The mode is stored as the enum constant's name string on the provider's properties
        // object. Code that reads the mode from that object afterwards sees the new value.
        spillPropertiesProvider.getSpillProperties()
                .setCollectionMode(newMode.name());
        defaultHandler(responseObserver);
    }

    @Override
    public void updateWaitEvents(final AdccUpdateServiceModel.UpdateWaitEventsRequest requests,
                                 final StreamObserver<Empty> responseObserver) {
        // The whole request is passed to waitEventService.update in a single call.
        waitEventService.update(requests);
        defaultHandler(responseObserver);
    }

    /**
     * Completes the call right after sending the empty message, so each call gets exactly one
     * reply.
     */
    private void defaultHandler(final StreamObserver<Empty> responseObserver) {
        responseObserver.onNext(Empty.getDefaultInstance());
        responseObserver.onCompleted();
    }
}
