/*
 * Immutable transaction row holding the numeric transaction id, the five ids of its composite key
 * (tm, session, backend, lx, cluster), a TransactionStatus and an end timestamp.
 * TransactionDao.get returns these rows for a batch of TransactionIdsDaoDto keys.
 */
package io.arenadata.adcc.scheduler.dao.entity;

import io.arenadata.adcc.common.enums.dao.TransactionStatus;
import lombok.Getter;

import java.sql.Timestamp;

@Getter
public class TransactionEntity {
    private final long txnId;
    private final int tmId;
    private final int sessionId;
    private final int backendId;
    private final int lxId;
    private final int cluster;
    private final TransactionStatus status;
    private final Timestamp endTime;

    public TransactionEntity(long txnId, int tmId, int sessionId, int backendId, int lxId, int cluster, TransactionStatus status, Timestamp endTime) {
        this.txnId = txnId;
        this.tmId = tmId;
        this.sessionId = sessionId;
        this.backendId = backendId;
        this.lxId = lxId;
        this.cluster = cluster;
        this.status = status;
        this.endTime = endTime;
    }
}
