/*
 * Reads system metrics for a range of bucket ids, a session's total metric within that range, and
 * the highest bucket id. The last two results are Optionals and may be empty.
 */
package io.arenadata.adcc.scheduler.service;

import io.arenadata.adcc.scheduler.dao.entity.metric.SystemTotalMetricEntity;
import io.arenadata.adcc.scheduler.metrics.SystemMetrics;

import java.util.Optional;

public interface SystemMetricsService {

    SystemMetrics getMetrics(long startBucketId, long endBucketId);
    Optional<SystemTotalMetricEntity> getTotalMetric(long startBucketId, long endBucketId, long sessionId);
    Optional<Long> getMaxBucketId();
}
