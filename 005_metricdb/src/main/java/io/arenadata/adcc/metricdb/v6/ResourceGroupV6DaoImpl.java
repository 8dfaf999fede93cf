/*
 * Stores per-segment resource group samples of ADB 6 clusters in ClickHouse and reads them back at
 * group, host or segment level. save batches raw rows into resgroup_status_input. Every read goes
 * to resgroup_status, resgroup_status_per_host or resgroup_status_per_segment. The public getters
 * differ only in the table name and row mapper they hand to the two private helpers, getStatuses
 * for a time range and getLatestStatus for the newest sample. The three mappers are stateless
 * lambdas shared by all calls.
 */
package io.arenadata.adcc.metricdb.v6;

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
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * ADB 6 resource group metrics: cpu and memory per segment, summed per host and per group by the
 * views over resgroup_status_input.
 */
@Repository
public class ResourceGroupV6DaoImpl implements ResourceGroupDao {
    private static final Logger log = LoggerFactory.getLogger(ResourceGroupV6DaoImpl.class);

    /**
     * The first %s is the table, the second one "?" per group id. Bounds are epoch seconds,
     * inclusive.
     */
    private static final String GET_STATUS_QUERY = "SELECT toUnixTimestamp(datetime) as datetime_epoch, * " +
            "FROM %s WHERE cluster_id = ? AND datetime_epoch between ? AND ? AND group_id IN (%s)";
    /**
     * The newest datetime of the whole cluster, as for ADB 7.
     */
    private static final String LATEST_STATUSES_COUNT_BY_GROUP = "SELECT * FROM %s WHERE cluster_id = ? AND group_id = ? " +
            "AND datetime = (SELECT MAX(datetime) FROM %s WHERE cluster_id = ?)";
    /**
     * Eighteen placeholders, in the column order that save binds by index. The text is also the
     * monitoring label on save.
     */
    private static final String SAVE_STATUS = "INSERT INTO resgroup_status_input (cluster_id, group_id, hostname, segment_id, " +
            "datetime, group_name, num_running, num_queueing, num_queued, num_executed, total_queue_duration, cpu, memory_used, " +
            "memory_available, memory_quota_used, memory_quota_available, memory_shared_used, memory_shared_available) " +
            "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private final ClickhouseHelper clickhouseHelper;

    /**
     * Maps a group-level row. It alone reads the queue counters num_running through
     * total_queue_duration, so resgroup_status must expose them. num_running and num_queueing are
     * read as int, the other counters as long.
     */
    private final RowMapper<ResourceGroupStatusEntity> statusEntityRowMapper = (rs, rowNum) -> new ResourceGroupStatusEntityV6(
            rs.getInt("cluster_id"),
            rs.getInt("group_id"),
            rs.getObject("datetime", LocalDateTime.class),
            rs.getString("group_name"),
            rs.getInt("num_running"),
            rs.getInt("num_queueing"),
            rs.getLong("num_queued"),
            rs.getLong("num_executed"),
            rs.getLong("total_queue_duration"),
            rs.getFloat("cpu"),
            rs.getLong("memory_used"),
            rs.getLong("memory_available"),
            rs.getLong("memory_quota_used"),
            rs.getLong("memory_quota_available"),
            rs.getLong("memory_shared_used"),
            rs.getLong("memory_shared_available")
    );

    /**
     * Reads the same columns as the host mapper plus segment_id. It is used only for
     * resgroup_status_per_segment.
     */
    private final RowMapper<ResourceGroupPerSegmentEntity> segmentStatusEntityRowMapper = (rs, rowNum) -> new ResourceGroupPerSegmentEntityV6(
            rs.getInt("cluster_id"),
            rs.getInt("group_id"),
            rs.getInt("segment_id"),
            rs.getObject("datetime", LocalDateTime.class),
            rs.getString("hostname"),
            rs.getFloat("cpu"),
            rs.getLong("memory_used"),
            rs.getLong("memory_available"),
            rs.getLong("memory_quota_used"),
            rs.getLong("memory_quota_available"),
            rs.getLong("memory_shared_used"),
            rs.getLong("memory_shared_available")
    );

    /**
     * Reads only identity, time, hostname, cpu and the six memory columns, so the per-host table
     * needs neither queue counters nor segment_id.
     */
    private final RowMapper<ResourceGroupPerHostEntity> hostStatusEntityRowMapper = (rs, rowNum) -> new ResourceGroupPerHostEntityV6(
            rs.getInt("cluster_id"),
            rs.getInt("group_id"),
            rs.getObject("datetime", LocalDateTime.class),
            rs.getString("hostname"),
            rs.getFloat("cpu"),
            rs.getLong("memory_used"),
            rs.getLong("memory_available"),
            rs.getLong("memory_quota_used"),
            rs.getLong("memory_quota_available"),
            rs.getLong("memory_shared_used"),
            rs.getLong("memory_shared_available")
    );

    public ResourceGroupV6DaoImpl(ClickhouseHelper clickhouseHelper) {
        this.clickhouseHelper = clickhouseHelper;
    }

    /**
     * Reports ADB_6 only; SessionDaoV6Impl in this package returns the same set.
     */
    public Set<StorageVersion> getSupportedVersions() {
        return Set.of(StorageVersion.ADB_6);
    }

    @Override
    @LongRunningOperationMonitoring(operation = SAVE_STATUS)
    public void save(int clusterId, Collection<ResourceGroupStatisticEntity> entities) {
        // Empty input returns before any batch, so no error is logged for it.
        if (entities.isEmpty())
            return;

        // A failed batch is logged by the helper and counted as 0, as for ADB 7.
        int result = clickhouseHelper.batchUpdateWithoutException(SAVE_STATUS, entities, (PreparedStatement ps, ResourceGroupStatisticEntity entity) -> {
            ps.setInt(1, entity.getClusterId());
            ps.setInt(2, entity.getGroupId());
            ps.setString(3, entity.getHostname());
            ps.setInt(4, entity.getSegmentId());
            ClickhouseHelper.setDateTimeUtc(ps, 5, entity.getDatetime());
            ps.setString(6, entity.getGroupName());
            ps.setInt(7, entity.getNumRunning());
            ps.setInt(8, entity.getNumQueueing());
            ps.setLong(9, entity.getNumQueued());
            ps.setLong(10, entity.getNumExecuted());
            ps.setLong(11, entity.getTotalQueueDuration());
            ps.setFloat(12, entity.getCpu());
            ps.setLong(13, entity.getMemoryUsed());
            ps.setLong(14, entity.getMemoryAvailable());
            ps.setLong(15, entity.getMemoryQuotaUsed());
            ps.setLong(16, entity.getMemoryQuotaAvailable());
            ps.setLong(17, entity.getMemorySharedUsed());
            ps.setLong(18, entity.getMemorySharedAvailable());
        });
        // A short count is only logged; nothing is thrown or retried. With 10 entities and a
        // failed batch the helper gives 0, and 0 < 10 logs the error.
        if (result < entities.size())
            log.error("Some metrics weren't saved. Result: {}. Size: {}", result, entities.size());
    }

    @Override
    public Optional<ResourceGroupStatusEntity> getLatestStatus(int clusterId, int groupId) {
        // The group may have several rows at the newest datetime; only the first in result order
        // is kept. Because that datetime is the newest of the whole cluster, a group missing from
        // the latest sample gives an empty Optional even when older rows exist.
        return getLatestStatus(clusterId, groupId, "resgroup_status", statusEntityRowMapper).stream().findFirst();
    }

    @Override
    public Collection<ResourceGroupStatusEntity> getLatestStatuses(int clusterId, ResourceGroupCriteriaDto criteriaDto) {
        // clusterId is passed twice, once for the outer filter and once for the MAX subquery. The
        // group name condition is a case-insensitive substring match: a criteria value "adm"
        // matches "admin_group". Sorting, limit and offset come straight from criteriaDto.
        SelectQuery query = SelectQuery.builder()
                .from("resgroup_status")
                .condition(Pair.of("cluster_id = ?", clusterId))
                .condition(Pair.of("datetime = (SELECT MAX(datetime) FROM resgroup_status WHERE cluster_id = ?)",
                                    clusterId))
                .condition(Pair.of("positionCaseInsensitiveUTF8(group_name, ?) > 0", criteriaDto.getResourceGroup()))
                .sorting(List.of(Pair.of(criteriaDto.getSortColumn(), criteriaDto.getSortDirection())))
                .limit(criteriaDto.getLimit())
                .offset(criteriaDto.getOffset())
                .build();

        // The SQL from toString and the values from getParams must come from the same built query
        // so the placeholders and values line up.
        return clickhouseHelper.getJdbcTemplate().query(query.toString(), query.getParams(), statusEntityRowMapper);
    }

    @Override
    public Collection<ResourceGroupStatusEntity> getStatuses(int clusterId, Collection<Integer> groupIds, long dateFrom, long dateTo) {
        return getStatuses(clusterId, groupIds, dateFrom, dateTo, "resgroup_status", statusEntityRowMapper);
    }

    @Override
    public Collection<ResourceGroupPerHostEntity> getLatestHostStatuses(int clusterId, int groupId) {
        // Returns every host row of the group at the cluster's newest datetime, whereas
        // getLatestStatus keeps only one row.
        return getLatestStatus(clusterId, groupId, "resgroup_status_per_host", hostStatusEntityRowMapper);
    }

    @Override
    public Collection<ResourceGroupPerHostEntity> getHostStatuses(int clusterId, Collection<Integer> groupIds, long dateFrom, long dateTo) {
        return getStatuses(clusterId, groupIds, dateFrom, dateTo, "resgroup_status_per_host", hostStatusEntityRowMapper);
    }

    @Override
    public Collection<ResourceGroupPerSegmentEntity> getLatestSegmentStatuses(int clusterId, int groupId) {
        // Returns every segment row of the group at the cluster's newest datetime, from the
        // per-segment table.
        return getLatestStatus(clusterId, groupId, "resgroup_status_per_segment", segmentStatusEntityRowMapper);
    }

    @Override
    public Collection<ResourceGroupPerSegmentEntity> getSegmentStatuses(int clusterId, Collection<Integer> groupIds, long dateFrom, long dateTo) {
        return getStatuses(clusterId, groupIds, dateFrom, dateTo, "resgroup_status_per_segment", segmentStatusEntityRowMapper);
    }

    /**
     * No group ids give no rows, without a query.
     */
    private <T> Collection<T> getStatuses(int clusterId, Collection<Integer> groupIds,
                                          long dateFrom, long dateTo, String table, RowMapper<T> rowMapper) {
        // Without this check the joined placeholder list would be empty and the SQL would end in
        // "IN ()".
        if (groupIds.isEmpty()) {
            return List.of();
        }
        // One "?" is made per group id. The arguments run clusterId, dateFrom, dateTo, then the
        // ids, which is the order of "?" in GET_STATUS_QUERY once the table is filled in. For
        // groups [3, 7] the clause becomes "IN (?, ?)" and the arguments are [clusterId, dateFrom,
        // dateTo, 3, 7]. The bounds are compared with toUnixTimestamp(datetime), so they must be
        // seconds, not milliseconds.
        return clickhouseHelper.getJdbcTemplate().query(
                String.format(GET_STATUS_QUERY, table, groupIds.stream().map(id -> "?").collect(Collectors.joining(", "))),
                rowMapper,
                ArrayUtils.addAll(new Object[]{clusterId, dateFrom, dateTo}, groupIds.toArray()));
    }

    private <T> Collection<T> getLatestStatus(int clusterId, int groupId, String tableName, RowMapper<T> rowMapper) {
        // The table name fills both %s slots, so the MAX subquery reads the same table as the
        // outer select. clusterId is passed twice to match the two cluster_id placeholders, with
        // groupId between them.
        return clickhouseHelper.getJdbcTemplate().query(
                String.format(LATEST_STATUSES_COUNT_BY_GROUP, tableName, tableName),
                rowMapper,
                clusterId, groupId, clusterId);
    }
}
