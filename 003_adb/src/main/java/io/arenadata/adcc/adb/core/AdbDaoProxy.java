/*
 * Routes every AdbDao call through getDao, which reads the cluster's current info and then, inside
 * one atomic compute on daoByCluster, reuses or replaces the DAO for that cluster. The cached pair
 * of info and DAO is the only shared state. Concurrent callers for one cluster run their compute
 * one after another, while different clusters do not wait on each other. close empties the cache
 * and closes every pool. A later call builds a DAO again on demand. checkAvailability only sees
 * clusters that an earlier call has already opened.
 */
package io.arenadata.adcc.adb.core;

import io.arenadata.adcc.adb.cluster.AuditAdbEntity;
import io.arenadata.adcc.adb.cluster.ClusterGucDto;
import io.arenadata.adcc.adb.cluster.GpRegisterForSlotParam;
import io.arenadata.adcc.adb.cluster.SegmentEntity;
import io.arenadata.adcc.adb.cluster.StatActivityEntity;
import io.arenadata.adcc.adb.jdbc.ExternalJdbcTemplateFactory;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigAttribute;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigCriteriaDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupIOStatsEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandsCriteriaDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusHostEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusSegmentEntity;
import io.arenadata.adcc.adb.sessions.SessionWithSessionLockEntity;
import io.arenadata.adcc.adb.v6.AdbDaoV6Impl;
import io.arenadata.adcc.adb.v7.AdbDaoV7Impl;
import io.arenadata.common.StorageVersion;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Component;

/**
 * The AdbDao of the programs: each call goes to the DAO of the cluster named by its first
 * argument. That DAO is built from the cluster's connection and version, as ClusterInfoProvider
 * gives them, with its own pool, and is kept while they stay the same; when they change, the old
 * pool is closed and a new DAO is built. An unknown cluster or version is an
 * IllegalArgumentException.
 */
@Component
@RequiredArgsConstructor
public class AdbDaoProxy implements AdbDao, AutoCloseable {

    /**
     * Asked on every call, so a change to a cluster's connection or version is noticed at that
     * cluster's next call.
     */
    private final ClusterInfoProvider clusterInfoProvider;
    /**
     * Gives each newly built DAO its own JdbcTemplate and pool, built from the cluster's
     * connection.
     */
    private final ExternalJdbcTemplateFactory jdbcTemplateFactory;

    /**
     * Keyed by cluster id; each entry keeps the info its DAO was built from, so a later call can
     * tell whether the DAO is stale.
     */
    private final ConcurrentMap<Integer, ClusterDao> daoByCluster = new ConcurrentHashMap<>();

    /**
     * Whether a DAO is reused depends only on equals between the stored info and the fresh one.
     */
    private record ClusterDao(ClusterInfoProvider.ClusterInfo info, AdbDaoSupport dao) {
    }

    /**
     * The DAO for the cluster's current connection and version.
     */
    AdbDao getDao(int clusterId) {
        // Info is read before compute, so an unknown cluster throws without touching the cache.
        ClusterInfoProvider.ClusterInfo info = clusterInfoProvider.get(clusterId)
                .orElseThrow(() -> new IllegalArgumentException("Unknown cluster " + clusterId));
        // compute is atomic per key. Two threads that see changed info for the same cluster run it
        // in turn, and the second finds the new entry equal and reuses it, so only one new DAO is
        // built.
        return daoByCluster.compute(clusterId, (id, current) -> {
            // Example: cluster 3 is still version 6 with the same connection, so the cached DAO is
            // returned untouched.
            if (current != null && current.info().equals(info)) {
                return current;
            }
            // The replacement is built before the old DAO is closed. If create throws, for example
            // for version 5, compute leaves the old entry mapped and its pool open.
            ClusterDao created = new ClusterDao(info, create(info));
            if (current != null) {
                // Example: cluster 3 moves from version 6 to 7. An AdbDaoV7Impl is built, then the
                // V6 pool is closed, and the new pair is stored.
                current.dao().close();
            }
            return created;
        }).dao();
    }

    private AdbDaoSupport create(ClusterInfoProvider.ClusterInfo info) {
        // Each case asks the factory for a fresh JdbcTemplate, so no two DAOs share a pool.
        return switch (info.version()) {
            case 6 -> new AdbDaoV6Impl(jdbcTemplateFactory.create(info.connection()));
            case 7 -> new AdbDaoV7Impl(jdbcTemplateFactory.create(info.connection()));
            // Thrown inside compute, so the map stays as it was.
            default -> throw new IllegalArgumentException("Unsupported cluster version " + info.version());
        };
    }

    @Override
    public Set<StorageVersion> getSupportedVersions() {
        // A fixed set: the proxy claims both versions, whatever clusters ClusterInfoProvider
        // knows.
        return Set.of(StorageVersion.ADB_6, StorageVersion.ADB_7);
    }

    /**
     * True when every cluster opened so far answers.
     */
    @Override
    public boolean checkAvailability() {
        // With no cluster opened yet, the stream is empty and allMatch gives true. It stops at the
        // first cluster that does not answer.
        return daoByCluster.values().stream().allMatch(clusterDao -> clusterDao.dao().checkAvailability());
    }

    /**
     * Closes the pools of all clusters.
     */
    @Override
    public void close() {
        // Each entry is removed before its DAO is closed. Optional skips a key that another thread
        // removed in the meantime, so this loop never closes the same entry twice.
        daoByCluster.keySet().forEach(clusterId -> Optional.ofNullable(daoByCluster.remove(clusterId))
                .ifPresent(clusterDao -> clusterDao.dao().close()));
    }

    /**
     * Like every method below, this resolves the cluster's current DAO first and passes clusterId
     * on unchanged. An unknown cluster therefore throws before any query runs.
     */
    @Override
    public Optional<Timestamp> getClusterStartTime(int clusterId) {
        return getDao(clusterId).getClusterStartTime(clusterId);
    }

    @Override
    public Collection<StatActivityEntity> getStatActivityWithoutIdle(int clusterId) {
        return getDao(clusterId).getStatActivityWithoutIdle(clusterId);
    }

    @Override
    public Collection<SegmentEntity> getClusterTopology(int clusterId) {
        return getDao(clusterId).getClusterTopology(clusterId);
    }

    @Override
    public Collection<String> fetchClusterDatabases(int clusterId) {
        return getDao(clusterId).fetchClusterDatabases(clusterId);
    }

    @Override
    public Collection<AuditAdbEntity> getAudit(int clusterId, Timestamp clusterStartTime) {
        return getDao(clusterId).getAudit(clusterId, clusterStartTime);
    }

    /**
     * Write calls go through the same lookup, so they always reach the DAO of the cluster's
     * current version and connection.
     */
    @Override
    public void gpRegisterForSlots(int clusterId, GpRegisterForSlotParam options) {
        getDao(clusterId).gpRegisterForSlots(clusterId, options);
    }

    @Override
    public Collection<ClusterGucDto> getClusterGucs(int clusterId, Collection<String> gucsNames) {
        return getDao(clusterId).getClusterGucs(clusterId, gucsNames);
    }

    @Override
    public String getClusterVersion(int clusterId) {
        return getDao(clusterId).getClusterVersion(clusterId);
    }

    @Override
    public Collection<String> getClusterHosts(int clusterId) {
        return getDao(clusterId).getClusterHosts(clusterId);
    }

    @Override
    public Collection<ResourceGroupStatusEntity> getResourceGroupStatus(int clusterId) {
        return getDao(clusterId).getResourceGroupStatus(clusterId);
    }

    @Override
    public Collection<ResourceGroupStatusSegmentEntity> getResourceGroupStatusSegments(int clusterId) {
        return getDao(clusterId).getResourceGroupStatusSegments(clusterId);
    }

    @Override
    public Collection<ResourceGroupStatusHostEntity> getResourceGroupStatusHosts(int clusterId) {
        return getDao(clusterId).getResourceGroupStatusHosts(clusterId);
    }

    @Override
    public Collection<ResourceGroupIOStatsEntity> getResourceGroupIOStats(int clusterId) {
        return getDao(clusterId).getResourceGroupIOStats(clusterId);
    }

    @Override
    public Collection<String> getResourceGroups(int clusterId) {
        return getDao(clusterId).getResourceGroups(clusterId);
    }

    @Override
    public boolean reassignQueriesResourceGroup(int clusterId, int pid, String resourceGroup) {
        return getDao(clusterId).reassignQueriesResourceGroup(clusterId, pid, resourceGroup);
    }

    @Override
    public Collection<ResourceGroupConfigDaoDto> getAllResourceGroupByCriteria(int clusterId, ResourceGroupConfigCriteriaDaoDto criteria) {
        return getDao(clusterId).getAllResourceGroupByCriteria(clusterId, criteria);
    }

    @Override
    public Optional<ResourceGroupConfigDaoDto> getResourceGroupById(int clusterId, int groupId) {
        return getDao(clusterId).getResourceGroupById(clusterId, groupId);
    }

    @Override
    public Collection<ResourceGroupQueueingCommandDaoDto> getQueueingCommandsByResourceGroupId(int clusterId, int resourceGroupId,
                                                                                               ResourceGroupQueueingCommandsCriteriaDaoDto criteria) {
        return getDao(clusterId).getQueueingCommandsByResourceGroupId(clusterId, resourceGroupId, criteria);
    }

    @Override
    public void updateResourceGroupConfig(int clusterId, String resourceGroup, ResourceGroupConfigAttribute config, Object value) {
        getDao(clusterId).updateResourceGroupConfig(clusterId, resourceGroup, config, value);
    }

    @Override
    public Collection<SessionWithSessionLockEntity> getSessions(int clusterId, String filterUsername) {
        return getDao(clusterId).getSessions(clusterId, filterUsername);
    }

    @Override
    public void terminateSession(int clusterId, int sessionId, Integer[] pids) {
        getDao(clusterId).terminateSession(clusterId, sessionId, pids);
    }

    @Override
    public Boolean cancelTransaction(int clusterId, int pid) {
        return getDao(clusterId).cancelTransaction(clusterId, pid);
    }

    @Override
    public Boolean terminateTransaction(int clusterId, int pid) {
        return getDao(clusterId).terminateTransaction(clusterId, pid);
    }
}
