/*
 * Immutable row for an active transaction, as paged by TransactionDao.getActive. It holds the five
 * composite key ids plus the numeric transaction id and pid. Unlike TransactionIdsDaoDto it does
 * not override equals or hashCode, so two instances compare by identity.
 */
package io.arenadata.adcc.scheduler.dao.entity;

import lombok.Getter;

@Getter
public class TransactionIdsEntity {
    private final int tmId;
    private final int sessionId;
    private final int backendId;
    private final int lxId;
    private final int cluster;
    private final long txnId;
    private final int pid;

    public TransactionIdsEntity(int tmId, int sessionId, int backendId, int lxId, int cluster, long txnId, int pid) {
        this.tmId = tmId;
        this.sessionId = sessionId;
        this.backendId = backendId;
        this.lxId = lxId;
        this.cluster = cluster;
        this.txnId = txnId;
        this.pid = pid;
    }
}
