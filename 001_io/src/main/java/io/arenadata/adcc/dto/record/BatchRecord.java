package io.arenadata.adcc.dto.record;

import io.arenadata.adcc.service.QueryType;

/**
 * Базовый интерфейс для записей c возможностью сохранения в базу через batch insert
 */
public interface BatchRecord {
    /**
     * Default amount of retries for a record
     */
    int DEFAULT_RETRY_COUNT = 3;

    /**
     * Check that faulty records need to be retried to insert
     *
     * @return true if record can be inserted
     */
    boolean canRetry();

    /**
     * Extract arguments from this entry
     *
     * @return insert arguments
     */
    Object[] getArgs();

    /**
     * Select type paired to specific dto
     *
     * @return query type of this implementation
     */
    QueryType getQueryType();
}
