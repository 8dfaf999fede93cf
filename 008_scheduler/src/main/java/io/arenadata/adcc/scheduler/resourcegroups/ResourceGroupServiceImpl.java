/*
 * Collects resource group statistics from every non-archived cluster and saves them per cluster.
 * exportDataFromClusters fixes one second-precision timestamp for the run. For each cluster,
 * getClusterData reads four status sources through adbDao and merges them by group id, one
 * ResourceGroupStatisticBuilder per group, then flattens what the builders produce.
 * exportClusterData saves that result through resourceGroupDao, and a failure on one cluster is
 * logged without stopping the rest.
 */
package io.arenadata.adcc.scheduler.resourcegroups;

import io.arenadata.adcc.adb.resourcegroups.AdbResourceGroupDao;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupDao;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupStatisticEntity;
import io.arenadata.adcc.scheduler.dao.ClusterDao;
import io.arenadata.adcc.scheduler.dao.entity.ClusterConnectionEntity;
import io.arenadata.adcc.scheduler.resourcegroups.statistics.ResourceGroupStatisticBuilder;
import io.arenadata.adcc.scheduler.resourcegroups.statistics.ResourceGroupStatisticBuilderFactory;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.HashMap;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
@AllArgsConstructor
public class ResourceGroupServiceImpl implements ResourceGroupService {
    private final ClusterDao clusterDao;
    private final AdbResourceGroupDao adbDao;
    private final ResourceGroupDao resourceGroupDao;
    private final ResourceGroupStatisticBuilderFactory statisticBuilderFactory;

    @Override
    public void exportDataFromClusters(LocalDateTime dateTime) {
        // Dropping nanoseconds gives every cluster in this run the same timestamp; for example,
        // 10:15:30.987 becomes 10:15:30. A null dateTime throws NullPointerException here.
        LocalDateTime timestamp = dateTime.withNano(0);
        clusterDao.getAll()
                .stream()
                .filter(cluster -> !cluster.isArchived())
                .forEach(cluster -> exportClusterData(cluster, timestamp));
    }

    private void exportClusterData(ClusterConnectionEntity cluster, LocalDateTime timestamp) {
        // Any exception from reading or saving is caught per cluster, so the forEach in
        // exportDataFromClusters goes on to the next cluster.
        try {
            Collection<ResourceGroupStatisticEntity> metrics = getClusterData(cluster, timestamp);
            // Nothing is written when no statistics came back for the cluster.
            if (CollectionUtils.isEmpty(metrics)) {
                return;
            }
            resourceGroupDao.save(cluster.getId(), metrics);
        } catch (Exception e) {
            log.error("Error during attempt to read and save data for cluster {}", cluster, e);
        }
    }

    private Collection<ResourceGroupStatisticEntity> getClusterData(ClusterConnectionEntity cluster, LocalDateTime timestamp) {
        // Keyed by group id. computeIfAbsent creates a builder the first time an id appears in any
        // of the four sources, so a group seen only in, say, the IO stats still gets one.
        HashMap<Integer, ResourceGroupStatisticBuilder> stats = new HashMap<>();
        adbDao.getResourceGroupStatus(cluster.getId()).forEach(status -> stats
                .computeIfAbsent(status.getGroupId(), groupId -> statisticBuilderFactory.create(cluster.getId(), groupId, timestamp))
                .setGroupStatus(status));
        adbDao.getResourceGroupStatusHosts(cluster.getId()).forEach(status -> stats
                .computeIfAbsent(status.getGroupId(), groupId -> statisticBuilderFactory.create(cluster.getId(), groupId, timestamp))
                .addHostStatus(status));
        adbDao.getResourceGroupStatusSegments(cluster.getId()).forEach(status -> stats
                .computeIfAbsent(status.getGroupId(), groupId -> statisticBuilderFactory.create(cluster.getId(), groupId, timestamp))
                .addSegmentStatus(status));
        adbDao.getResourceGroupIOStats(cluster.getId()).forEach(status -> stats
                .computeIfAbsent(status.getGroupId(), groupId -> statisticBuilderFactory.create(cluster.getId(), groupId, timestamp))
                .addIOStats(status));
        // Each builder may yield several entities. They are flattened into one list whose order
        // follows the HashMap and is not fixed.
        return stats.values().stream()
                .map(ResourceGroupStatisticBuilder::build)
                .flatMap(Collection::stream)
                .toList();
    }
}
