/*
 * Buffers the start record and the later status changes of one transaction, as serialized protobuf
 * bytes, and replays them to an AdccClient. apply() sends the start record first, then each
 * buffered status in arrival order. It clears the buffers only when every record parses.
 */
package io.arenadata.adcc.agent.olap;

import ADBCC.agent.TransactionStatus;

import com.google.protobuf.InvalidProtocolBufferException;

import io.arenadata.adcc.agent.grpc.AdccClient;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public class TransactionSnapshot {
    @Getter
    private final String key;
    private final List<byte[]> statuses;
    private byte[] transaction;
    private long startSec;
    private long endSec;

    public TransactionSnapshot(String key) {
        this.key = key;
        this.statuses = new ArrayList<>();
    }

    public void apply(AdccClient client) {
        try {
            if (transaction != null) {
                client.createOrUpdateTxn(TransactionStatus.parseFrom(transaction));
            }

            for (byte[] status : statuses) {
                client.createOrUpdateTxn(TransactionStatus.parseFrom(status));
            }
            clean();
        } catch (InvalidProtocolBufferException e) {
            // Wrapped unchecked; clean() is skipped, so the buffered records stay in place.
            throw new RuntimeException(e);
        }
    }

    private void clean() {
        transaction = null;
        statuses.clear();
    }

    public void addStatus(TransactionStatus status) {
        // Any status other than ACTIVE sets the end time, and every status is kept.
        if (!TransactionStatus.Status.ACTIVE.equals(status.getStatus())) {
            endSec = status.getStamp().getSec();
        }
        statuses.add(status.toByteArray());
    }

    public void setTransaction(final TransactionStatus transaction) {
        startSec = transaction.getStamp().getSec();
        this.transaction = transaction.toByteArray();
    }
}
