/*
 * Reads and writes ADB 7 resource group metrics in ClickHouse through the shared ClickhouseHelper.
 * Writes go in one batch to resgroup_status_input_v7. Reads come from the group, per-host and
 * per-segment v7 tables, each paired with its own row mapper. Range reads and latest-snapshot
 * reads go through two generic private helpers that take the table name and mapper, so the public
 * getters differ only in which pair they pass. The paged latest-status listing builds its SQL with
 * SelectQuery from the caller's criteria instead.
 */
package io.arenadata.adcc.metricdb.v7;

import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupCriteriaDto;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupDao;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerHostEntity;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerSegmentEntity;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupStatisticEntity;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupStatusEntity;
import io.arenadata.common.StorageVersion;
import io.arenadata.common.tools.LongRunningOperationMonitoring;
import io.arenadata.jdbc.SelectQuery;

import java.sql.PreparedStatement;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class ResourceGroupV7DaoImpl implements ResourceGroupDao {
    private static final Logger log = LoggerFactory.getLogger(ResourceGroupV7DaoImpl.class);

    /**
     * Filled by String.format with a table name. The datetime_epoch alias turns datetime into Unix
     * seconds, so the inclusive BETWEEN compares epoch seconds: dateFrom 1000 and dateTo 1060 keep
     * rows whose second is 1000 through 1060. The single ? inside IN receives the whole group id
     * collection.
     */
    public static final String GET_STATUS_QUERY = "    SELECT toUnixTimestamp(datetime) as datetime_epoch, *\n" +
            "        FROM %s WHERE cluster_id = ?\n" +
            "        AND datetime_epoch between ? AND ? AND group_id IN (?)\n";
    /**
     * Both %s take the same table. The subquery finds the newest datetime across the whole
     * cluster, not per group, so a group with no row at that instant yields nothing even if it has
     * older rows. Parameters bind in the order cluster, group, cluster.
     */
    private static final String LATEST_STATUSES_COUNT_BY_GROUP = "    SELECT * FROM %s WHERE cluster_id = ? AND group_id = ? AND datetime = (SELECT MAX(datetime) FROM %s WHERE cluster_id = ?)\n";
    /**
     * The column order must match parameter indexes 1 to 19 in save; reordering one without the
     * other stores values in the wrong columns.
     */
    private static final String SAVE_STATUS = "INSERT INTO resgroup_status_input_v7 (cluster_id, group_id, hostname, segment_id, datetime, group_name, num_running, " +
            "num_queueing, num_queued, num_executed, total_queue_duration, cpu_usage, memory_usage, vmem_usage, " +
            "tablespace, wbps, rbps, wiops, riops) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private final ClickhouseHelper clickhouseHelper;

    /**
     * Maps resgroup_status_v7 rows to the group-level entity. It reads no per-host or per-segment
     * columns and ignores the datetime_epoch alias added by the range query.
     */
    private final RowMapper<ResourceGroupStatusEntity> statusEntityRowMapper = (rs, rowNum) -> new ResourceGroupStatusEntity(
            rs.getInt("cluster_id"),
            rs.getInt("group_id"),
            rs.getObject("datetime", LocalDateTime.class),
            rs.getString("group_name"),
            rs.getInt("num_running"),
            rs.getInt("num_queueing"),
            rs.getLong("num_queued"),
            rs.getLong("num_executed"),
            rs.getLong("total_queue_duration")
    );

    /**
     * Builds the V7 subclass but is typed to the base entity, so it fits the generic helpers and
     * the interface's return types. Beyond the base fields it reads only vmem_usage.
     */
    private final RowMapper<ResourceGroupPerSegmentEntity> segmentStatusEntityRowMapper = (rs, rowNum) -> new ResourceGroupPerSegmentEntityV7(
            rs.getInt("cluster_id"),
            rs.getInt("group_id"),
            rs.getInt("segment_id"),
            rs.getObject("datetime", LocalDateTime.class),
            rs.getString("hostname"),
            rs.getLong("vmem_usage")
    );

    /**
     * Same pattern for hosts, adding cpu_usage as a float and memory_usage as a long.
     */
    private final RowMapper<ResourceGroupPerHostEntity> hostStatusEntityRowMapper = (rs, rowNum) -> new ResourceGroupPerHostEntityV7(
            rs.getInt("cluster_id"),
            rs.getInt("group_id"),
            rs.getObject("datetime", LocalDateTime.class),
            rs.getString("hostname"),
            rs.getFloat("cpu_usage"),
            rs.getLong("memory_usage")
    );

    public ResourceGroupV7DaoImpl(ClickhouseHelper clickhouseHelper) {
        this.clickhouseHelper = clickhouseHelper;
    }

    public Set<StorageVersion> getSupportedVersions() {
        return Set.of(StorageVersion.ADB_7);
    }

    /**
     * The insert SQL text itself is passed as the operation label for long-running-call
     * monitoring.
     */
    @Override
    @LongRunningOperationMonitoring(operation = SAVE_STATUS)
    public void save(int clusterId, Collection<ResourceGroupStatisticEntity> entities) {
        // An empty batch returns before any database call.
        if (entities.isEmpty())
            return;

        // Every entity fills all 19 parameters, giving one inserted row per entity.
        int result = clickhouseHelper.batchUpdateWithoutException(SAVE_STATUS, entities, (PreparedStatement ps, ResourceGroupStatisticEntity entity) -> {
            ps.setInt(1, entity.getClusterId());
            ps.setInt(2, entity.getGroupId());
            ps.setString(3, entity.getHostname());
            ps.setInt(4, entity.getSegmentId());
            // Datetime goes through the helper's UTC setter rather than a plain timestamp setter.
            ClickhouseHelper.setDateTimeUtc(ps, 5, entity.getDatetime());
            ps.setString(6, entity.getGroupName());
            ps.setInt(7, entity.getNumRunning());
            ps.setInt(8, entity.getNumQueueing());
            ps.setLong(9, entity.getNumQueued());
            ps.setLong(10, entity.getNumExecuted());
            ps.setLong(11, entity.getTotalQueueDuration());
            ps.setFloat(12, entity.getCpuUsage());
            ps.setLong(13, entity.getMemoryUsage());
            ps.setLong(14, entity.getVmemUsage());
            ps.setString(15, entity.getTablespace());
            ps.setLong(16, entity.getWbps());
            ps.setLong(17, entity.getRbps());
            ps.setLong(18, entity.getWiops());
            ps.setLong(19, entity.getRiops());
        });
        // A short count is only logged here; this method throws nothing for it. For 10 entities
        // and a result of 7, the log shows Result: 7. Size: 10.
        if (result < entities.size())
            log.error("Some metrics weren't saved. Result: {}. Size: {}", result, entities.size());
    }

    @Override
    public Collection<ResourceGroupStatusEntity> getStatuses(int clusterId, Collection<Integer> groupIds,
                                                             long dateFrom, long dateTo) {
        return getStatuses(clusterId, groupIds, dateFrom, dateTo, "resgroup_status_v7", statusEntityRowMapper);
    }

    @Override
    public Optional<ResourceGroupStatusEntity> getLatestStatus(int clusterId, int groupId) {
        // findFirst turns the helper's rows into an Optional, which is empty when the group has no
        // row at the cluster's latest datetime. The query has no ORDER BY, so if several rows
        // match, which one is returned is not fixed.
        return getLatestStatus(clusterId, groupId, "resgroup_status_v7", statusEntityRowMapper).stream().findFirst();
    }

    @Override
    public Collection<ResourceGroupStatusEntity> getLatestStatuses(int clusterId, ResourceGroupCriteriaDto criteriaDto) {
        // The cluster id is bound twice, for the outer filter and inside the MAX subquery, so the
        // page covers only the cluster's newest snapshot.
        SelectQuery query = SelectQuery.builder()
                .from("resgroup_status_v7")
                .condition(Pair.of("cluster_id = ?", clusterId))
                .condition(Pair.of("datetime = (SELECT MAX(datetime) FROM resgroup_status_v7 WHERE cluster_id = ?)",
                                    clusterId))
                .condition(Pair.of("group_name ILIKE ?",
                                    criteriaDto.getResourceGroup() != null ?
                                    "%" + criteriaDto.getResourceGroup() + "%" :
                                    null))
                .sorting(List.of(Pair.of(criteriaDto.getSortColumn(), criteriaDto.getSortDirection())))
                .limit(criteriaDto.getLimit())
                .offset(criteriaDto.getOffset())
                .build();

        return clickhouseHelper.getJdbcTemplate().query(query.toString(), query.getParams(), statusEntityRowMapper);
    }

    @Override
    public Collection<ResourceGroupPerHostEntity> getLatestHostStatuses(int clusterId, int groupId) {
        // Host and segment latest reads reuse the snapshot helper and share its cluster-wide
        // MAX(datetime) behaviour.
        return getLatestStatus(clusterId, groupId, "resgroup_status_per_host_v7", hostStatusEntityRowMapper);
    }

    @Override
    public Collection<ResourceGroupPerHostEntity> getHostStatuses(int clusterId, Collection<Integer> groupIds,
                                                                  long dateFrom, long dateTo) {
        return getStatuses(clusterId, groupIds, dateFrom, dateTo, "resgroup_status_per_host_v7", hostStatusEntityRowMapper);
    }

    @Override
    public Collection<ResourceGroupPerSegmentEntity> getLatestSegmentStatuses(int clusterId, int groupId) {
        return getLatestStatus(clusterId, groupId, "resgroup_status_per_segment_v7", segmentStatusEntityRowMapper);
    }

    @Override
    public Collection<ResourceGroupPerSegmentEntity> getSegmentStatuses(int clusterId, Collection<Integer> groupIds,
                                                                        long dateFrom, long dateTo) {
        return getStatuses(clusterId, groupIds, dateFrom, dateTo, "resgroup_status_per_segment_v7", segmentStatusEntityRowMapper);
    }

    /**
     * Shared range reader. It formats the table into GET_STATUS_QUERY and binds cluster,
     * epoch-second bounds and group ids in that order; the mapper decides the element type.
     */
    private <T> Collection<T> getStatuses(int clusterId, Collection<Integer> groupIds,
                                               long dateFrom, long dateTo, String table, RowMapper<T> rowMapper) {
        return clickhouseHelper.getJdbcTemplate().query(
                String.format(GET_STATUS_QUERY, table),
                (PreparedStatementSetter) ps -> {
                    ps.setInt(1, clusterId);
                    ps.setLong(2, dateFrom);
                    ps.setLong(3, dateTo);
                    // The whole collection goes to one placeholder through setObject, not one ?
                    // per id.
                    ps.setObject(4, groupIds);
                },
                rowMapper);
    }

    /**
     * Shared latest-snapshot reader. It returns every matching row, not just one, and takes
     * varargs in the cluster, group, cluster order the template needs.
     */
    private <T> Collection<T> getLatestStatus(int clusterId, int groupId, String tableName, RowMapper<T> rowMapper) {
        return clickhouseHelper.getJdbcTemplate().query(
                String.format(LATEST_STATUSES_COUNT_BY_GROUP, tableName, tableName),
                rowMapper,
                clusterId, groupId, clusterId);
    }
}
