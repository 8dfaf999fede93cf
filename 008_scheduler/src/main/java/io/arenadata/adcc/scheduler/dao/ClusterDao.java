/*
 * Reads cluster connection records singly, by a set of ids or all at once, lists export-enabled
 * databases per cluster, and stores a cluster's segment topology.
 */
package io.arenadata.adcc.scheduler.dao;

import io.arenadata.adcc.adb.cluster.SegmentEntity;
import io.arenadata.adcc.scheduler.dao.entity.ClusterConnectionEntity;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

public interface ClusterDao {
    Optional<ClusterConnectionEntity> getById(Integer id);

    Collection<ClusterConnectionEntity> getByIds(Collection<Integer> ids);

    Collection<ClusterConnectionEntity> getAll();

    Map<Integer, Collection<String>> getExportEnabledClusterDatabases();

    void setTopology(int clusterId, Collection<SegmentEntity> segmentEntities);
}
