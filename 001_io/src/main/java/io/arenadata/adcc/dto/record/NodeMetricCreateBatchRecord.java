/*
 * Holds a per-segment tuple count for a plan node and feeds it to NODE_METRIC_CREATE, or to
 * NODE_METRIC_CREATE_ID once the query PK is set.
 */
package io.arenadata.adcc.dto.record;

import io.arenadata.adcc.service.PostgresQueryType;
import io.arenadata.adcc.service.QueryType;

import lombok.Getter;

/**
 * Класс для записи нода в кеш таблицу
 */
@Getter
public class NodeMetricCreateBatchRecord extends AbstractCacheBatchRecord {
    private final int nodeId;
    private final int segId;
    private final long tuplesCount;

    public NodeMetricCreateBatchRecord(
            String queryLabel,
            int retryCount,
            final int nodeId,
            final int segId,
            final long tuplesCount) {
        super(queryLabel, retryCount);
        this.nodeId = nodeId;
        this.segId = segId;
        this.tuplesCount = tuplesCount;
    }

    @Override
    protected Object[] getArgsWithId() {
        // tuplesCount is sent three times, filling three separate procedure parameters, and the PK
        // leads the list.
        return new Object[]{getQueryIdPK(),
                nodeId, segId, tuplesCount,
                tuplesCount, tuplesCount
        };
    }

    @Override
    protected Object[] getArgsWithoutId() {
        // Without a PK the label sits fourth, between segId and the repeated tuple counts, so this
        // layout differs from the PK variant by more than the swapped key.
        return new Object[]{nodeId, segId, tuplesCount,
                getQueryLabel(),
                tuplesCount, tuplesCount
        };
    }

    @Override
    protected QueryType getQueryTypeWithId() {
        return PostgresQueryType.NODE_METRIC_CREATE_ID;
    }

    @Override
    protected QueryType getQueryTypeWithoutId() {
        return PostgresQueryType.NODE_METRIC_CREATE;
    }
}
