/*
 * Carries one new transaction row for a batched multi-row insert: getArgs flattens the transaction
 * id parts, status and metadata into positional parameters, getQueryType selects the
 * TRANSACTION_CREATE insert, and canRetry counts down the allowed retries.
 */
package io.arenadata.adcc.dto.record.transaction;

import io.arenadata.adcc.dto.record.BatchRecord;
import io.arenadata.adcc.service.PostgresMultiInsertQueryType;
import io.arenadata.adcc.service.QueryType;
import io.arenadata.adcc.utils.Utils;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class TransactionCreateBatchRecord implements BatchRecord {

    private final TransactionIdDto transactionIdDto;
    private final String status;
    private final int pid;
    private final long startTime;
    private final String username;
    private final String database;
    private final String resourceGroup;
    private final String tags;
    /**
     * Remaining retries, the only non-final field, set by the constructor and lowered by canRetry.
     */
    private int retryCount;

    @Override
    public final boolean canRetry() {
        // Post-decrement means retryCount 2 yields true, true, then false; each call decrements,
        // failing ones included.
        return retryCount-- > 0;
    }

    @Override
    public Object[] getArgs() {
        // Thirteen positional values whose order must match the insert's parameters; tags fills
        // the last two slots.
        return new Object[]{
                transactionIdDto.getBackendId(),
                transactionIdDto.getLxId(),
                status,
                pid,
                Utils.convertToTimestamp(startTime),
                username,
                database,
                resourceGroup,
                transactionIdDto.getTmid(),
                transactionIdDto.getSessionId(),
                transactionIdDto.getCluster(),
                tags,
                tags};
    }

    @Override
    public QueryType getQueryType() {
        return PostgresMultiInsertQueryType.TRANSACTION_CREATE;
    }
}
