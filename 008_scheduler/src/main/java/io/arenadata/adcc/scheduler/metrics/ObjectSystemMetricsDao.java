/*
 * Storage contract of ObjectSystemMetricsService. It reads the cluster-level and segment-level
 * object records to update for a bucket time range, then writes the cluster and segment rows
 * computed for them.
 */
package io.arenadata.adcc.scheduler.metrics;

import io.arenadata.adcc.scheduler.dao.dto.SystemMetricsClusterDaoDto;
import io.arenadata.adcc.scheduler.dao.dto.SystemMetricsSegmentDaoDto;

import java.sql.Timestamp;
import java.util.Collection;

public interface ObjectSystemMetricsDao<C extends ObjectClusterMetrics, S extends ObjectSegmentsMetrics> {

    Collection<C> getClusterMetricForUpsert(Timestamp firstBucketTime, Timestamp lastBucketTime);

    Collection<S> getSegmentMetricForUpsert(Timestamp firstBucketTime, Timestamp lastBucketTime);

    void saveClusterSystemMetrics(Collection<SystemMetricsClusterDaoDto> clusterMetrics);

    void saveSegmentSystemMetrics(Collection<SystemMetricsSegmentDaoDto> segmentMetrics);

}
