/*
 * Cluster-level object record, adding the last update time and the stored running totals.
 */
package io.arenadata.adcc.scheduler.metrics;

import io.arenadata.adcc.scheduler.dao.entity.metric.SystemTotalMetricEntity;

import java.sql.Timestamp;

public interface ObjectClusterMetrics extends ObjectSystemMetrics {

    Timestamp getLastUpdate();

    SystemTotalMetricEntity getTotalMetrics();

}
