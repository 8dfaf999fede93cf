package io.arenadata.adcc.dto.record;

import io.arenadata.adcc.service.QueryType;

import lombok.Getter;
import lombok.Setter;

/**
 * Базовый класс для записей c возможностью сохранения в базу через вызов хранимой процедуры
 */
public abstract class AbstractCacheBatchRecord extends AbstractBatchRecord {
    /**
     * PK fetched from cache table
     */
    @Setter
    @Getter
    private Long queryIdPK;

    protected AbstractCacheBatchRecord(String queryLabel, int retryCount) {
        super(queryLabel, retryCount);
    }

    /**
     * Return arguments passed to executed procedures
     *
     * @return procedure call arguments
     */
    @Override
    public final Object[] getArgs() {
        // A null queryIdPK means the key is not resolved yet, so the label is passed instead of
        // the PK.
        return queryIdPK == null ? getArgsWithoutId() : getArgsWithId();
    }

    /**
     * Branches on the same null test as getArgs. Both must see the same queryIdPK, or the argument
     * list will not match the chosen query.
     */
    @Override
    public final QueryType getQueryType() {
        return queryIdPK == null ? getQueryTypeWithoutId() : getQueryTypeWithId();
    }

    /**
     * Return arguments for cases when queryId is already resolved; Retry case
     *
     * @return procedure call arguments with PK
     */
    protected abstract Object[] getArgsWithId();

    /**
     * Return arguments for cases when queryId is not yet resolved; First insert case
     *
     * @return procedure call arguments without PK
     */
    protected abstract Object[] getArgsWithoutId();

    /**
     * Return type for cases when queryId is already resolved; Retry case
     *
     * @return cache function
     */
    protected abstract QueryType getQueryTypeWithId();

    /**
     * Return type for cases when queryId is not yet resolved; First insert case
     *
     * @return cache function
     */
    protected abstract QueryType getQueryTypeWithoutId();
}
