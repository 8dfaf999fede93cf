package io.arenadata.adcc.adb.cluster;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Optional;

/**
 * Cluster queries. Every method except getClusterStartTime takes the tmId to validate against. The
 * start time it returns is what getAudit expects as the lower bound for its logs.
 */
public interface AdbClusterDao {

    /**
     * Get gpfdist process start time
     *
     * @return process start time
     */
    Optional<Timestamp> getClusterStartTime(int gpfdistPort);

    /**
     * Get current active segment transactions
     *
     * @param tmId - transaction validation identifier
     * @return active segment transaction list
     */
    Collection<StatActivityEntity> getStatActivityWithoutIdle(int tmId);

    /**
     * Get segment topology and return SegmentEntity list
     *
     * @param tmId - transaction validation identifier
     * @return segment topology
     */
    Collection<SegmentEntity> getClusterTopology(int tmId);

    /**
     * Get cluster available DB names
     *
     * @param tmId - transaction validation identifier
     * @return DB names
     */
    Collection<String> fetchClusterDatabases(int tmId);

    /**
     * Return logs after current cluster start
     *
     * @param clusterStartTime - current cluster startup time
     * @return - logs
     */
    Collection<AuditAdbEntity> getAudit(int tmId, Timestamp clusterStartTime);

    /**
     * Gp register slots for transaction identifier
     *
     * @param options - register options
     */
    void gpRegisterForSlots(int tmId, GpRegisterForSlotParam options);

    /**
     * Get cluster gucs via connection
     *
     * @param tmId       - transaction validation identifier
     * @param gucsNames - names of required gucs
     * @return cluster gucs
     */
    Collection<ClusterGucDto> getClusterGucs(int tmId, Collection<String> gucsNames);

    /**
     * Get adb version
     *
     * @param tmId - transaction validation identifier
     * @return adb version
     */
    String getClusterVersion(int tmId);

    /**
     * Get cluster hosts
     *
     * @param tmId - transaction validation identifier
     * @return gp_segment_configuration.hostname list
     */
    Collection<String> getClusterHosts(int tmId);
}
