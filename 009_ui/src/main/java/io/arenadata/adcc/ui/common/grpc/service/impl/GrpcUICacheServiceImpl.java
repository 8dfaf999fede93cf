/*
 * Serves the UI cache gRPC service. update passes a request's active id lists and change sets to
 * every injected query and transaction cache service and to the spill cache, then replies with an
 * empty message. getActive gathers active query ids and transaction labels from all those caches
 * into one reply. Each RPC sends a single onNext and then completes.
 */
package io.arenadata.adcc.ui.common.grpc.service.impl;

import ADBCC.UI.UICacheServiceGrpc;
import ADBCC.UI.UIModel;

import com.google.protobuf.Empty;

import io.arenadata.adcc.ui.domains.query.service.QueryCacheService;
import io.arenadata.adcc.ui.domains.query.service.QuerySegmentSpillsCacheService;
import io.arenadata.adcc.ui.domains.transaction.service.TransactionCacheService;
import io.grpc.stub.StreamObserver;

import java.util.Collection;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.lognet.springboot.grpc.GRpcService;

@GRpcService
@RequiredArgsConstructor
public class GrpcUICacheServiceImpl extends UICacheServiceGrpc.UICacheServiceImplBase {

    private final Collection<QueryCacheService<?>> queryCacheServices;
    private final Collection<TransactionCacheService<?>> transactionCacheServices;
    private final QuerySegmentSpillsCacheService querySegmentSpillsCacheService;

    @Override
    public void update(UIModel.RequestUpdate request, StreamObserver<Empty> responseObserver) {
        // An empty active list skips validateActive for every cache.
        if (!request.getActiveQueries().getQueryIdList().isEmpty()) {
            queryCacheServices.forEach(el -> el.validateActive(request.getActiveQueries().getQueryIdList()));
        }

        // Emptiness of an update message is tested through its protobuf text form, which is empty
        // when no field is set, so a default message skips update.
        if (!request.getUpdates().getQueryUpdates().toString().isEmpty()) {
            queryCacheServices.forEach(el -> el.update(request.getUpdates().getQueryUpdates()));
        }

        if (!request.getActiveQueries().getTransactionLabelList().isEmpty()) {
            transactionCacheServices.forEach(el -> el.validateActive(request.getActiveQueries().getTransactionLabelList()));
        }

        if (!request.getUpdates().getTransactionUpdates().toString().isEmpty()) {
            transactionCacheServices.forEach(el -> el.update(request.getUpdates().getTransactionUpdates()));
        }

        // Spill updates go only to the single spill cache.
        if (!request.getUpdates().getQuerySpillUpdates().toString().isEmpty()) {
            querySegmentSpillsCacheService.update(request.getUpdates().getQuerySpillUpdates());
        }

        // The reply is sent only after all cache updates. An exception from any of them leaves the
        // method before onNext.
        responseObserver.onNext(Empty.getDefaultInstance());
        responseObserver.onCompleted();
    }


    @Override
    public void getActive(Empty request, StreamObserver<UIModel.ActiveRecords> responseObserver) {
        // Ids are collected into sets, so an id reported by several caches appears once in the
        // reply.
        final UIModel.ActiveRecords result = UIModel.ActiveRecords.newBuilder()
                .addAllQueryId(queryCacheServices.stream()
                        .flatMap(el -> el.getActive().stream())
                        .collect(Collectors.toSet()))
                .addAllTransactionLabel(transactionCacheServices.stream()
                        .flatMap(el -> el.getActive().stream())
                        .collect(Collectors.toSet()))
                .build();

        responseObserver.onNext(result);
        responseObserver.onCompleted();
    }
}
