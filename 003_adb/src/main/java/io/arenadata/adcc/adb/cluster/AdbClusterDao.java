package io.arenadata.adcc.adb.cluster;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Optional;

/**
 * Cluster queries on the cluster that the first argument names. The start time getClusterStartTime
 * returns is what getAudit expects as the lower bound for its logs.
 */
public interface AdbClusterDao {

    /**
     * Get gpfdist process start time
     *
     * @return process start time
     */
    Optional<Timestamp> getClusterStartTime(int clusterId);

    /**
     * Get current active segment transactions
     *
     * @param clusterId - the cluster
     * @return active segment transaction list
     */
    Collection<StatActivityEntity> getStatActivityWithoutIdle(int clusterId);

    /**
     * Get segment topology and return SegmentEntity list
     *
     * @param clusterId - the cluster
     * @return segment topology
     */
    Collection<SegmentEntity> getClusterTopology(int clusterId);

    /**
     * Get cluster available DB names
     *
     * @param clusterId - the cluster
     * @return DB names
     */
    Collection<String> fetchClusterDatabases(int clusterId);

    /**
     * Return logs after current cluster start
     *
     * @param clusterStartTime - current cluster startup time
     * @return - logs
     */
    Collection<AuditAdbEntity> getAudit(int clusterId, Timestamp clusterStartTime);

    /**
     * Gp register slots for transaction identifier
     *
     * @param options - register options
     */
    void gpRegisterForSlots(int clusterId, GpRegisterForSlotParam options);

    /**
     * Get cluster gucs via connection
     *
     * @param clusterId - the cluster
     * @param gucsNames - names of required gucs
     * @return cluster gucs
     */
    Collection<ClusterGucDto> getClusterGucs(int clusterId, Collection<String> gucsNames);

    /**
     * Get adb version
     *
     * @param clusterId - the cluster
     * @return adb version
     */
    String getClusterVersion(int clusterId);

    /**
     * Get cluster hosts
     *
     * @param clusterId - the cluster
     * @return gp_segment_configuration.hostname list
     */
    Collection<String> getClusterHosts(int clusterId);
}
