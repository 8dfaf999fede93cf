package io.arenadata.adcc.service;

import io.arenadata.adcc.dto.record.QueryCreateBatchRecord;

/**
 * Callers continue with the returned record, which may differ from the argument.
 */
public interface QueryTextTrimmer {

    /**
     * Trims the query texts of the given record.
     *
     * @param record record to trim
     *
     * @return trimmed record
     */
    QueryCreateBatchRecord trim(final QueryCreateBatchRecord record);

}
