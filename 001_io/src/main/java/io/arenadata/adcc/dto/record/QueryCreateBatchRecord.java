/*
 * Carries a newly seen query to a multi-row insert, always with status QUEUED. The constructor
 * derives the label from the query id and cluster through Utils.getLabel. getArgs and getQueryType
 * both branch on whether the compressed text array is empty, so they always select matching
 * variants. One is the plain insert without the compressed column; the other carries the
 * compressed bytes.
 */
package io.arenadata.adcc.dto.record;

import ADBCC.agent.QueryId;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.service.PostgresMultiInsertQueryType;
import io.arenadata.adcc.utils.Utils;

import lombok.Getter;
import lombok.Setter;

/**
 * Класс для записи запроса в кеш таблицу
 */
@Getter
public class QueryCreateBatchRecord extends AbstractBatchRecord {
    private final QueryId queryId;
    private final int pid;
    private final long submitted;
    private final String username;
    private final String database;
    private final String resourceGroup;
    private final int cluster;
    /**
     * Must not be null, because getArgs and getQueryType both read its length; an empty array
     * selects the plain variant.
     */
    private final byte[] queryTextCompressed;
    private final int backendId;
    private final int lxId;
    private final int tmId;
    private final long sqlId;
    private final String tags;
    /**
     * Settable after construction; getArgs reads the current value each time it is called.
     */
    @Setter
    private String queryText;

    public QueryCreateBatchRecord(
            QueryId queryId,
            int retryCount,
            final int pid,
            final long submitted,
            final String username,
            final String database,
            final String resourceGroup,
            String queryText,
            final int cluster,
            byte[] queryTextCompressed,
            int backendId,
            int lxId,
            int tmId,
            long sqlId,
            String tags) {
        super(Utils.getLabel(queryId, cluster), retryCount);
        this.queryId = queryId;
        this.pid = pid;
        this.submitted = submitted;
        this.username = username;
        this.database = database;
        this.resourceGroup = resourceGroup;
        this.queryText = queryText;
        this.cluster = cluster;
        this.queryTextCompressed = queryTextCompressed;
        this.backendId = backendId;
        this.lxId = lxId;
        this.tmId = tmId;
        this.sqlId = sqlId;
        this.tags = tags;
    }

    @Override
    public Object[] getArgs() {
        // Seventeen values; tags fills the last two parameters.
        if (queryTextCompressed.length == 0) {
            return new Object[]{
                    this.getQueryLabel(),
                    QueryStatus.QUEUED.name(), pid, Utils.convertToTimestamp(submitted),
                    username, database, resourceGroup, queryText, queryId.getSsid(),
                    queryId.getCcnt(), cluster,
                    backendId, lxId, tmId, sqlId, tags, tags
            };
        }
        // Eighteen values, identical to the plain layout except that the compressed bytes sit
        // between tmId and sqlId.
        return new Object[]{
                this.getQueryLabel(),
                QueryStatus.QUEUED.name(), pid, Utils.convertToTimestamp(submitted),
                username, database, resourceGroup, queryText, queryId.getSsid(),
                queryId.getCcnt(), cluster,
                backendId, lxId, tmId, queryTextCompressed, sqlId, tags, tags
        };
    }

    @Override
    public PostgresMultiInsertQueryType getQueryType() {
        if (queryTextCompressed.length == 0)
            return PostgresMultiInsertQueryType.QUERY_MULTI_CREATE;
        return PostgresMultiInsertQueryType.QUERY_MULTI_CREATE_WITH_COMPRESSED_QUERY_TEXT;
    }
}
