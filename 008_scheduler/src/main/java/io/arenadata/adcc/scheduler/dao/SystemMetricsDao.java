/*
 * Reads segment metrics and a per-session total over a bucket id range, and returns the highest
 * stored bucket id, empty when none exists.
 */
package io.arenadata.adcc.scheduler.dao;

import io.arenadata.adcc.scheduler.dao.entity.metric.SegmentSystemMetricEntity;
import io.arenadata.adcc.scheduler.dao.entity.metric.SystemTotalMetricEntity;

import java.util.Collection;
import java.util.Optional;

public interface SystemMetricsDao {
    Collection<SegmentSystemMetricEntity> getSegmentMetrics(long bucketIdStart, long bucketIdEnd);

    Optional<SystemTotalMetricEntity> getTotalMetric(long bucketIdStart, long bucketIdEnd, long sessionId);

    Optional<Long> getMaxBucketId();
}
