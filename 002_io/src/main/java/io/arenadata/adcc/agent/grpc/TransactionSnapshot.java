/*
 * Transaction counterpart of QuerySnapshot. It keeps the opening ACTIVE status and any later
 * statuses as protobuf bytes, and apply replays them in order through createOrUpdateTxn. A
 * transaction that ended within the timeout of its start is discarded unsent.
 */
package io.arenadata.adcc.agent.grpc;

import ADBCC.agent.TransactionStatus;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

public class TransactionSnapshot {

    private final List<byte[]> statuses = new ArrayList<>();
    private byte[] transaction;
    private long startSec;
    private long endSec;

    public void apply(AdccClient client, final int moveToActiveTimeoutSeconds) {
        try {
            if (transaction != null) {
                // For example, start 200, end 201 and timeout 3 give 1 < 3, so the transaction is
                // cleared without sending. When there is no opening status, the remaining statuses
                // are replayed unchecked.
                if (endSec > 0 && (endSec - startSec) < moveToActiveTimeoutSeconds) {
                    clean();
                    return;
                }
                client.createOrUpdateTxn(TransactionStatus.parseFrom(transaction));
            }
            for (byte[] status : statuses) {
                client.createOrUpdateTxn(TransactionStatus.parseFrom(status));
            }
            clean();
        } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e);
        }
    }

    private void clean() {
        transaction = null;
        statuses.clear();
    }

    public void addStatus(TransactionStatus status) {
        // Any non-ACTIVE status marks the end, and the latest one wins.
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
