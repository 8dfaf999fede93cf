/*
 * Holds one plan node's description for writing through a stored procedure, and picks the argument
 * layout from whether the query PK has been resolved. Before a PK is set, the record goes out as
 * NODE_CREATE with the query label last. Once setQueryIdPK has been called, it goes out as
 * NODE_CREATE_ID with the PK first, so a retried record is keyed by PK instead of label.
 */
package io.arenadata.adcc.dto.record;

import io.arenadata.adcc.service.PostgresQueryType;
import io.arenadata.adcc.service.QueryType;

import lombok.Getter;

/**
 * Структура для хранения записи об узле плана, который в итоге будет
 * сохранен через хранимую процедуру
 */
@Getter
public class NodeCreateBatchRecord extends AbstractCacheBatchRecord {
    private final int nodeId;
    private final Long estimatedTuples;
    private final Double totalCost;
    /**
     * The array is stored by reference, not copied, so changes the caller makes to it after
     * construction show up in later calls to getArgs.
     */
    private final Integer[] childrenList;
    private final String type;
    private final String relation;
    private final String operationKeys;
    private final String schema;
    private final int sliceId;

    public NodeCreateBatchRecord(String queryLabel,
                                 int retryCount,
                                 int nodeId, Long estimatedTuples,
                                 Double totalCost, Integer[] childrenList,
                                 String type, String relation, String operationKeys,
                                 String schema, int sliceId) {
        super(queryLabel, retryCount);
        this.nodeId = nodeId;
        this.estimatedTuples = estimatedTuples;
        this.totalCost = totalCost;
        this.childrenList = childrenList;
        this.type = type;
        this.relation = relation;
        this.operationKeys = operationKeys;
        this.schema = schema;
        this.sliceId = sliceId;
    }

    @Override
    protected Object[] getArgsWithId() {
        // Ten values: the PK followed by the nine node fields in constructor order.
        return new Object[]{getQueryIdPK(),
                nodeId, estimatedTuples, totalCost,
                childrenList,  type, relation,
                operationKeys, schema, sliceId,
        };
    }

    @Override
    protected Object[] getArgsWithoutId() {
        // The same nine fields in the same order, then the label at the end where the PK variant
        // has nothing, again ten values.
        return new Object[]{nodeId, estimatedTuples, totalCost, childrenList,
                type, relation, operationKeys, schema, sliceId,
                getQueryLabel()
        };
    }

    @Override
    protected QueryType getQueryTypeWithId() {
        return PostgresQueryType.NODE_CREATE_ID;
    }

    @Override
    protected QueryType getQueryTypeWithoutId() {
        return PostgresQueryType.NODE_CREATE;
    }
}
