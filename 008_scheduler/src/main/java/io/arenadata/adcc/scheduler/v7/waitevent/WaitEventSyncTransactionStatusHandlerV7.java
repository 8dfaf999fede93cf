/*
 * Brings the ACTIVE/WAITING status of a cluster's active transactions into line with its current
 * wait events on ADB 7 storage. sync reduces the wait events to the latest start time per
 * transaction key and checks each active transaction from TransactionDao against that time. It
 * builds requests only for transactions whose status would change. The changed set goes out in one
 * batched updateTransactionStatuses gRPC call, and nothing is sent when no status changed.
 */
package io.arenadata.adcc.scheduler.v7.waitevent;

import ADBCC.adccUpdateService.AdccUpdateServiceModel.TxnId;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.UpdateTransactionStatusRequest;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.UpdateTransactionStatusesRequest;

import io.arenadata.adcc.common.enums.dao.TransactionStatus;
import io.arenadata.adcc.querydb.transaction.TransactionDao;
import io.arenadata.adcc.querydb.transaction.TransactionWaitEventEntity;
import io.arenadata.adcc.querydb.waitevent.WaitEventEntity;
import io.arenadata.adcc.scheduler.service.GrpcStubService;
import io.arenadata.adcc.scheduler.waitevent.WaitEventSyncStatusHandler;
import io.arenadata.common.StorageVersion;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class WaitEventSyncTransactionStatusHandlerV7 implements WaitEventSyncStatusHandler {

    private final TransactionDao transactionDao;
    private final GrpcStubService grpcStubService;

    @Override
    public Set<StorageVersion> getSupportedVersions() {
        return Set.of(StorageVersion.ADB_7);
    }

    @Override
    public void sync(int clusterId, Collection<WaitEventEntity> activeWaitEvents) {
        // Events that share a transaction key collapse to their latest start time, so an older
        // event cannot hide a newer one.
        var transactionWaitEvents = activeWaitEvents.stream()
                .collect(Collectors.toMap(WaitEventEntity::getTransactionKey, WaitEventEntity::getStartTime,
                        BinaryOperator.maxBy(Timestamp::compareTo)));
        var changedTransactions = transactionDao.getActive(clusterId).stream()
                .map(transaction -> {
                    // A transaction with no matching event gets a null start time and resolves to
                    // ACTIVE.
                    var newStatus = resolveTransactionStatus(transaction, transactionWaitEvents.get(transaction.getKey()));
                    if (transaction.getStatus() == newStatus) {
                        return null;
                    }
                    return createTransactionRequest(transaction, newStatus);
                })
                .filter(Objects::nonNull)
                .toList();

        if (!changedTransactions.isEmpty()) {
            grpcStubService.execute(stub -> stub.updateTransactionStatuses(
                    UpdateTransactionStatusesRequest.newBuilder().addAllRequests(changedTransactions).build()));
        }
    }

    /**
     * WAITING requires an event that started at or after the transaction's start time, and earlier
     * events are ignored. For a transaction started at 09:30:00, an event at 09:29:58 gives ACTIVE
     * and an event at 09:30:00 gives WAITING.
     */
    private TransactionStatus resolveTransactionStatus(TransactionWaitEventEntity transaction, Timestamp waitEventStartTime) {
        return waitEventStartTime != null && !waitEventStartTime.before(transaction.getStartTime()) ?
                TransactionStatus.WAITING : TransactionStatus.ACTIVE;
    }

    /**
     * The TxnId combines the entity's tmId, backendId and lxId with the session id and cluster
     * taken from its key. The separate id field carries the entity's txnId.
     */
    private UpdateTransactionStatusRequest createTransactionRequest(TransactionWaitEventEntity entity, TransactionStatus newStatus) {
        return UpdateTransactionStatusRequest.newBuilder()
                .setTxnId(TxnId.newBuilder()
                        .setTmid(entity.getTmId())
                        .setSessionId(entity.getKey().sessionId())
                        .setBackendId(entity.getBackendId())
                        .setLxId(entity.getLxId())
                        .setCluster(entity.getKey().cluster()))
                .setId(entity.getTxnId())
                .setStatus(toTransactionStatusRequest(newStatus))
                .build();
    }

    private ADBCC.agent.TransactionStatus.Status toTransactionStatusRequest(TransactionStatus status) {
        return switch (status) {
            case ACTIVE -> ADBCC.agent.TransactionStatus.Status.ACTIVE;
            case WAITING -> ADBCC.agent.TransactionStatus.Status.WAITING;
            // resolveTransactionStatus produces only ACTIVE and WAITING, so any other status fails
            // fast here.
            default -> throw new IllegalStateException("Transaction status is not correct: " + status);
        };
    }

}
