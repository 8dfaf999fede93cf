/*
 * Extends query metrics with a cluster-level last update time and totals, and exposes the result
 * as ObjectClusterMetrics.
 */
package io.arenadata.adcc.scheduler.dao.entity.metric;

import io.arenadata.adcc.scheduler.metrics.ObjectClusterMetrics;

import java.sql.Timestamp;

import lombok.Getter;

@Getter
public class QueryClusterSystemMetricsEntity extends QuerySystemMetricsEntity implements ObjectClusterMetrics {
    private final Timestamp lastUpdate;
    private final SystemTotalMetricEntity totalMetrics;

    /**
     * The first six arguments go to the parent's Lombok constructor in its field order. The last
     * two are stored here unchanged.
     */
    public QueryClusterSystemMetricsEntity(long queryId, String label, int cluster, int sessionId, Timestamp finishAt, Timestamp submitted, Timestamp lastUpdate, SystemTotalMetricEntity totalMetrics) {
        super(queryId, label, cluster, sessionId, finishAt, submitted);
        this.lastUpdate = lastUpdate;
        this.totalMetrics = totalMetrics;
    }
}
