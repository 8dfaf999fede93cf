/*
 * Holds one transaction row returned by the composite-id lookup: the txn id, the five id parts,
 * the parsed status and the end time, in final fields with generated getters.
 */
package io.arenadata.adcc.querydb.transaction;

import io.arenadata.adcc.common.enums.dao.TransactionStatus;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class TransactionEntity {
    private final long txnId;
    private final int tmId;
    private final int sessionId;
    private final int backendId;
    private final int lxId;
    private final int cluster;
    private final TransactionStatus status;
    private final Timestamp endTime;
}
