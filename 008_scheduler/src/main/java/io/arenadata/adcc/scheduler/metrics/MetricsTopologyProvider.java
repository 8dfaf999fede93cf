/*
 * Supplies the set of segment ids of a cluster and caches it per cluster id for the life of the
 * bean. A topology already stored on the cluster record is used as is. Otherwise it is read from
 * the cluster through AdbClusterDao and written back with clusterDao.setTopology, so later loads
 * find it stored. Any failure is logged and reported as an empty Optional instead of being thrown.
 */
package io.arenadata.adcc.scheduler.metrics;

import io.arenadata.adcc.adb.cluster.AdbClusterDao;
import io.arenadata.adcc.adb.cluster.SegmentEntity;
import io.arenadata.adcc.scheduler.dao.ClusterDao;
import io.arenadata.adcc.scheduler.dao.entity.ClusterConnectionEntity;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@RequiredArgsConstructor
@Component
@Slf4j
public class MetricsTopologyProvider implements TopologyProvider {

    private final ClusterDao clusterDao;
    private final AdbClusterDao adbDao;
    /**
     * Entries are only ever added. A load that throws leaves no entry, so the next call for that
     * id tries again.
     */
    private final ConcurrentMap<Integer, Collection<Integer>> cache = new ConcurrentHashMap<>(16);

    @Override
    public Optional<Collection<Integer>> get(int clusterId) {
        try {
            // Any exception from the loader, including the IllegalArgumentException for an unknown
            // cluster, lands in the catch and becomes Optional.empty().
            return Optional.of(cache.computeIfAbsent(clusterId, this::tryToInitData));
        } catch (Exception e) {
            log.error("Error during getting cluster topology for cluster {}: {}", clusterId, e.getMessage());
            return Optional.empty();
        }
    }

    private Collection<Integer> tryToInitData(int clusterId) {
        // Segment ids are collected into a set, so duplicate ids collapse. An id with no cluster
        // record yields an empty set, which the check below turns into an exception.
        Collection<Integer> topology = clusterDao.getByIds(List.of(clusterId)).stream()
                .map(this::checkAndReturnClusterTopology)
                .flatMap(Collection::stream)
                .map(SegmentEntity::getSegmentId)
                .collect(Collectors.toSet());
        if (topology.isEmpty()) {
            throw new IllegalArgumentException("Cluster not found by id: " + clusterId);
        } else {
            return topology;
        }
    }

    private Collection<SegmentEntity> checkAndReturnClusterTopology(ClusterConnectionEntity cluster) {
        // The remote query runs only when the stored topology is null or empty.
        if (!CollectionUtils.isEmpty(cluster.getTopology())) {
            return cluster.getTopology();
        }

        var topology = adbDao.getClusterTopology(cluster.getId());
        if (topology.isEmpty()) {
            throw new IllegalArgumentException("Topology is not available for cluster with  id: " + cluster.getId());
        }

        clusterDao.setTopology(cluster.getId(), topology);
        return topology;
    }

}
