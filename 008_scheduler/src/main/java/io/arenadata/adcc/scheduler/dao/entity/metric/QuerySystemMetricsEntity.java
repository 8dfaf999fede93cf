/*
 * Describes one query for system metrics work by id, label, cluster, session, and submit and
 * finish times. It maps the ObjectSystemMetrics accessors onto these fields: the object id is
 * queryId, the start is submitted and the end is finishAt. This lets code read queries and
 * transactions the same way. Subclasses use the copy constructor to add cluster or segment data on
 * top.
 */
package io.arenadata.adcc.scheduler.dao.entity.metric;

import io.arenadata.adcc.scheduler.metrics.ObjectSystemMetrics;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class QuerySystemMetricsEntity implements ObjectSystemMetrics {
    private final long queryId;
    private final String label;
    private final int cluster;
    private final int sessionId;
    private final Timestamp finishAt;
    private final Timestamp submitted;

    /**
     * Copies each field through its getter. The source and the copy share the same Timestamp
     * objects.
     */
    public QuerySystemMetricsEntity(QuerySystemMetricsEntity querySystemMetricsEntity) {
        this.queryId = querySystemMetricsEntity.getQueryId();
        this.label = querySystemMetricsEntity.getLabel();
        this.cluster = querySystemMetricsEntity.getCluster();
        this.sessionId = querySystemMetricsEntity.getSessionId();
        this.finishAt = querySystemMetricsEntity.getFinishAt();
        this.submitted = querySystemMetricsEntity.getSubmitted();
    }

    @Override
    public long getObjectId() {
        return getQueryId();
    }

    @Override
    public Timestamp getEndTime() {
        return getFinishAt();
    }

    @Override
    public Timestamp getStartTime() {
        return getSubmitted();
    }
}
