/*
 * Immutable wait-event row for one transaction: its identifiers, its cluster and session key, its
 * status and its start time. Lombok supplies the getters and a constructor that takes the fields
 * in declared order.
 */
package io.arenadata.adcc.querydb.transaction;

import io.arenadata.adcc.common.enums.dao.TransactionStatus;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class TransactionWaitEventEntity {
    private final long txnId;
    private final int tmId;
    private final int backendId;
    private final int lxId;
    private final TransactionKey key;
    private final TransactionStatus status;
    private final Timestamp startTime;
}
