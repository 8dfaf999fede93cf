/*
 * Holds an error message raised on a segment and slice. It is written through QUERY_ERROR_CREATE
 * keyed by label, or through QUERY_ERROR_CREATE_ID keyed by PK once the query PK is set.
 */
package io.arenadata.adcc.dto.record;

import io.arenadata.adcc.service.PostgresQueryType;
import io.arenadata.adcc.service.QueryType;

import lombok.Getter;

@Getter
public class QueryErrorCreateBatchRecord extends AbstractCacheBatchRecord {
    private final int segId;
    private final int sliceId;
    private final String message;

    public QueryErrorCreateBatchRecord(
            String queryLabel,
            int retryCount,
            int segId,
            int sliceId,
            String message) {
        super(queryLabel, retryCount);
        this.segId = segId;
        this.sliceId = sliceId;
        this.message = message;
    }

    @Override
    protected Object[] getArgsWithId() {
        // The PK leads these four values, while the label variant puts its key last, after the
        // message.
        return new Object[]{
                getQueryIdPK(),
                segId, sliceId, message,
        };
    }

    @Override
    protected Object[] getArgsWithoutId() {
        return new Object[]{segId, sliceId, message,
                getQueryLabel()
        };
    }

    @Override
    protected QueryType getQueryTypeWithId() {
        return PostgresQueryType.QUERY_ERROR_CREATE_ID;
    }

    @Override
    protected QueryType getQueryTypeWithoutId() {
        return PostgresQueryType.QUERY_ERROR_CREATE;
    }
}
