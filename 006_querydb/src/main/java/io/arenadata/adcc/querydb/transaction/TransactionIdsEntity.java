/*
 * Immutable row of transaction identifiers: session, backend, cluster, transaction and process
 * ids, among others. Lombok generates the getters and the all-fields constructor.
 */
package io.arenadata.adcc.querydb.transaction;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class TransactionIdsEntity {
    private final int tmId;
    private final int sessionId;
    private final int backendId;
    private final int lxId;
    private final int cluster;
    private final long txnId;
    private final int pid;
}
