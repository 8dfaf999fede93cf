/*
 * Describes a status change for an existing transaction row. A set idPK means the row is matched
 * by that key, otherwise by the five id parts; a present endTime means a finishing update that
 * also stores the end time. getArgs and getQueryType branch identically so parameters line up with
 * the query, while canRetry counts down retries and trySetSended tracks delivery.
 */
package io.arenadata.adcc.dto.record.transaction;

import io.arenadata.adcc.dto.record.BatchRecord;
import io.arenadata.adcc.dto.record.SendBatchRecord;
import io.arenadata.adcc.service.PostgresQueryType;
import io.arenadata.adcc.service.QueryType;
import io.arenadata.adcc.utils.Utils;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@Getter
@RequiredArgsConstructor
public class TransactionUpdateBatchRecord implements BatchRecord, SendBatchRecord {

    private final TransactionIdDto transactionIdDto;
    private final String status;
    private Long endTime;
    @Setter
    private Long idPK;
    private int retryCount;
    private boolean sended;

    /**
     * Also sets endTime and retryCount, whereas the Lombok constructor takes only id and status
     * and leaves endTime null with zero retries.
     */
    public TransactionUpdateBatchRecord(TransactionIdDto transactionIdDto, String status, Long endTime, int retryCount) {
        this.transactionIdDto = transactionIdDto;
        this.retryCount = retryCount;
        this.endTime = endTime;
        this.status = status;
    }

    @Override
    public boolean canRetry() {
        // retryCount 1 allows one true result; later calls return false.
        return retryCount-- > 0;
    }


    private Object[] getArgsWithId() {
       return endTime ==null
                ? new Object[]{status, idPK}
                : new Object[]{status, Utils.convertToTimestamp(endTime), idPK};
    }

    private Object[] getArgsWithoutId() {
        return endTime == null
                ? new Object[]{status,
                transactionIdDto.getBackendId(),
                transactionIdDto.getLxId(),
                transactionIdDto.getTmid(),
                transactionIdDto.getSessionId(),
                transactionIdDto.getCluster()}
                : new Object[]{status,
                Utils.convertToTimestamp(endTime),
                transactionIdDto.getBackendId(),
                transactionIdDto.getLxId(),
                transactionIdDto.getTmid(),
                transactionIdDto.getSessionId(),
                transactionIdDto.getCluster()};
    }

    private QueryType getQueryTypeWithId() {
         return endTime == null
                ? PostgresQueryType.TRANSACTION_UPDATE_ID
                : PostgresQueryType.TRANSACTION_UPDATE_FINISH_ID;
    }

    private QueryType getQueryTypeWithoutId() {
        return endTime == null
                ? PostgresQueryType.TRANSACTION_UPDATE
                : PostgresQueryType.TRANSACTION_UPDATE_FINISH;
    }

    @Override
    public Object[] getArgs() {
        // For example, idPK 42 with endTime set gives status, end timestamp, 42 for
        // TRANSACTION_UPDATE_FINISH_ID.
        return idPK==null ? getArgsWithoutId() : getArgsWithId();
    }

    @Override
    public QueryType getQueryType(){
         return idPK==null ?getQueryTypeWithoutId() : getQueryTypeWithId();
    }

    @Override
    public boolean trySetSended(boolean isSended) {
        // Reports true only when the flag changes, so repeating the same value returns false.
        if (isSended != this.sended){
            this.sended = isSended;
            return true;
        }

        return false;
    }
}
