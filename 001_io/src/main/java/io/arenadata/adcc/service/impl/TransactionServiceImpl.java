/*
 * Turns transaction status reports into batch records and puts them on the shared metric queue.
 * createOrUpdate takes the transaction key from the agent's message plus the caller's cluster.
 * updateStatus takes a key that already holds the cluster. Each record gets a retry count from
 * configuration. Nothing is written here; the queue's consumer handles that.
 */
package io.arenadata.adcc.service.impl;

import ADBCC.adccUpdateService.AdccUpdateServiceModel;
import ADBCC.agent.TransactionStatus;

import io.arenadata.adcc.common.util.MetricUtil;
import io.arenadata.adcc.component.MetricQueue;
import io.arenadata.adcc.configuration.properties.RetryCountProperties;
import io.arenadata.adcc.dto.record.transaction.TransactionCreateBatchRecord;
import io.arenadata.adcc.dto.record.transaction.TransactionIdDto;
import io.arenadata.adcc.dto.record.transaction.TransactionUpdateBatchRecord;
import io.arenadata.adcc.service.TransactionService;

import lombok.RequiredArgsConstructor;
import lombok.val;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class TransactionServiceImpl implements TransactionService {

    private final MetricQueue metricQueue;
    private final RetryCountProperties retryCountProperties;

    @Override
    public void createOrUpdate(final int cluster, final TransactionStatus request) {
        val transactionIdDto = getTransactionIdDto(cluster, request);
        // The agent enum and the DAO enum are different types, so they are matched by name. Only
        // ACTIVE creates a record; every other status is sent as an update.
        if (io.arenadata.adcc.common.enums.dao.TransactionStatus.ACTIVE.name().equals(request.getStatus().name())) {
            // Tags are serialized to JSON, and an empty result is stored as an empty string rather
            // than null.
            metricQueue.transactionCreate(new TransactionCreateBatchRecord(
                transactionIdDto,
                request.getStatus().name(),
                request.getPid(),
                request.getStamp().getSec(),
                request.getUsername(),
                request.getDatabase(),
                request.getResourceGroup(),
                MetricUtil.getJsonTags(request.getTags()).orElse(""),
                retryCountProperties.getCreateTransaction()
            ));
        } else {
            // The update carries only the key, the status name and the stamp seconds, and uses its
            // own retry count.
            metricQueue.transactionUpdate(new TransactionUpdateBatchRecord(
                transactionIdDto,
                request.getStatus().name(),
                request.getStamp().getSec(),
                retryCountProperties.getUpdateTransaction()
            ));
        }
    }

    @Override
    public void updateStatus(final AdccUpdateServiceModel.UpdateTransactionStatusRequest request) {
        // A stamp of 0 is treated as "no time given" and passed as null, so the record never holds
        // epoch zero.
        val record = new TransactionUpdateBatchRecord(
            getTransactionIdDto(request.getTxnId()),
            request.getStatus().name(),
            (request.getStamp() == 0) ? null : request.getStamp(),
            retryCountProperties.getUpdateTransaction()
        );
        // Only this path sets the record's primary key, taken from the request id.
        record.setIdPK(request.getId());
        metricQueue.transactionUpdate(record);
    }

    private TransactionIdDto getTransactionIdDto(final int cluster, final TransactionStatus request) {
        return new TransactionIdDto(
            request.getTmid(),
            request.getSsid(),
            request.getVxid().getBackendId(),
            request.getVxid().getLxid(),
            cluster
        );
    }

    /**
     * The field names differ from the agent message (sessionId, lxId) but fill the same key
     * positions.
     */
    private TransactionIdDto getTransactionIdDto(final AdccUpdateServiceModel.TxnId request) {
        return new TransactionIdDto(
            request.getTmid(),
            request.getSessionId(),
            request.getBackendId(),
            request.getLxId(),
            request.getCluster()
        );
    }
}
