/*
 * Writes per-object system metrics for one batch of collected samples. saveMetrics turns the
 * batch's last bucket id into a timestamp and asks the DAO which cluster-level and segment-level
 * object records need updating between the first and last bucket time. It then builds one
 * ObjectMetricsState per object id whose cluster topology can be loaded. Each state aggregates its
 * cluster's samples, and the resulting cluster rows and segment rows are saved in two DAO calls,
 * cluster rows first, all stamped with the last bucket time.
 */
package io.arenadata.adcc.scheduler.metrics;

import io.arenadata.adcc.common.util.MetricUtil;
import io.arenadata.adcc.scheduler.configuration.properties.job.SystemMetricsJobProperties;
import io.arenadata.adcc.scheduler.dao.dto.SystemMetricsClusterDaoDto;
import io.arenadata.adcc.scheduler.dao.dto.SystemMetricsSegmentDaoDto;
import io.arenadata.adcc.scheduler.service.SaveSystemMetricsService;
import io.arenadata.adcc.scheduler.service.SystemMetricsService;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class ObjectSystemMetricsService implements SaveSystemMetricsService {

    private final SystemMetricsService systemMetricsService;
    private final TopologyProvider topologyProvider;
    private final ObjectSystemMetricsDao<ObjectClusterMetrics, ObjectSegmentsMetrics> objectMetricsDao;
    private final SystemMetricsJobProperties properties;

    @Override
    public void saveMetrics(Timestamp firstBucketTime, SystemMetrics metrics) {
        // An empty batch, or no objects to update, ends the call before any DAO write.
        if (metrics.isEmpty()) {
            return;
        }
        Timestamp lastBucketTime = MetricUtil.toDate(metrics.getLastBucketId());

        Map<Long, ObjectMetricsState> objectStates = getObjectStates(firstBucketTime, lastBucketTime);
        if (objectStates.isEmpty()) {
            return;
        }

        // An object whose cluster is missing from this batch keeps empty results and writes no
        // rows.
        objectStates.forEach((objectId, state) -> metrics.getCluster(state.getClusterId()).ifPresent(state::handleAndAggregate));

        // Each state gives at most one cluster row, which carries its totals.
        objectMetricsDao.saveClusterSystemMetrics(objectStates.values()
                .stream()
                .flatMap(objectState -> objectState
                        .getClusterSystemMetrics()
                        .map(clusterMetrics -> new SystemMetricsClusterDaoDto(objectState.getObjectId(),
                                lastBucketTime, clusterMetrics, objectState.getTotalMetrics())))
                .toList());
        // Segment rows also get per-second read and write rates by integer division: 2,505 bytes
        // over a 10-second bucket gives 250.
        objectMetricsDao.saveSegmentSystemMetrics(objectStates.values()
                .stream()
                .flatMap(objectState -> objectState
                        .getSegmentSystemMetrics()
                        .map(segmentMetrics -> new SystemMetricsSegmentDaoDto(objectState.getObjectId(),
                                lastBucketTime, segmentMetrics,
                                segmentMetrics.getReadBytes() / properties.getBucketSizeSecondsOrDefault(),
                                segmentMetrics.getWriteBytes() / properties.getBucketSizeSecondsOrDefault())))
                .toList());
    }

    private Map<Long, ObjectMetricsState> getObjectStates(Timestamp firstBucketTime, Timestamp lastBucketTime) {
        HashMap<Long, ObjectMetricsState> objectStates = new HashMap<>();
        // Cluster records are applied before segment records, and both reach the same state
        // through the object id. An object can therefore hold both, and a later record of the same
        // kind replaces the earlier one.
        objectMetricsDao.getClusterMetricForUpsert(firstBucketTime, lastBucketTime)
                .forEach(clusterMetric -> getObjectState(objectStates, clusterMetric.getCluster(), clusterMetric.getObjectId())
                        .ifPresent(state -> state.setClusterMetrics(clusterMetric)));

        objectMetricsDao.getSegmentMetricForUpsert(firstBucketTime, lastBucketTime)
                .forEach(segmentsMetric -> getObjectState(objectStates, segmentsMetric.getCluster(), segmentsMetric.getObjectId())
                        .ifPresent(state -> state.setSegmentsMetric(segmentsMetric)));

        return objectStates;
    }

    private Optional<ObjectMetricsState> getObjectState(Map<Long, ObjectMetricsState> objectStates,
                                                        int clusterId, Long objectId) {
        // If the topology cannot be loaded, the object is skipped. A state takes the cluster id of
        // the first record seen for its object id, and later records for that id reuse it.
        return topologyProvider.get(clusterId)
                .map(topology -> objectStates
                        .computeIfAbsent(objectId, id -> new ObjectMetricsState(properties.getBucketSizeSecondsOrDefault(),
                                systemMetricsService, topology, id, clusterId)));
    }
}
