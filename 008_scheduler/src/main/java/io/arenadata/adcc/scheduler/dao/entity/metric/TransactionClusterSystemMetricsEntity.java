/*
 * Adds a cluster-level last update time and totals to transaction metrics, and exposes the result
 * as ObjectClusterMetrics. It mirrors the query variant, without a label.
 */
package io.arenadata.adcc.scheduler.dao.entity.metric;

import io.arenadata.adcc.scheduler.metrics.ObjectClusterMetrics;

import java.sql.Timestamp;

import lombok.Getter;

@Getter
public class TransactionClusterSystemMetricsEntity extends TransactionSystemMetricsEntity implements ObjectClusterMetrics {
    private final Timestamp lastUpdate;
    private final SystemTotalMetricEntity totalMetrics;

    /**
     * The first five arguments feed the parent's Lombok constructor in field order. The last two
     * are kept here.
     */
    public TransactionClusterSystemMetricsEntity(long id, int cluster, int sessionId, Timestamp startTime, Timestamp endTime, Timestamp lastUpdate, SystemTotalMetricEntity totalMetrics) {
        super(id, cluster, sessionId, startTime, endTime);
        this.lastUpdate = lastUpdate;
        this.totalMetrics = totalMetrics;
    }
}
