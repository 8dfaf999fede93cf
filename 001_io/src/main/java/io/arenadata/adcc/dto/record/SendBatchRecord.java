package io.arenadata.adcc.dto.record;

/**
 * Record that contains field: sended
 */
public interface SendBatchRecord {
    /**
     * Updates sended field
     *
     * @param isSended flag than allow the record to be sended
     * @return returns true if field was updated, false if the field already has required value
     */
    boolean trySetSended(boolean isSended);
}
