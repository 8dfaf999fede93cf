/*
 * Runs version 6 SQL through the JdbcTemplate it was given and maps each row to the shared entity
 * and DTO types, using V6 subclasses where version 6 carries extra fields. Most queries are fixed
 * strings. The config search is built with SelectQuery, and the queueing list is a fixed prefix
 * plus whatever the criteria object appends. Intervals are turned into seconds in SQL, and
 * megabyte columns into bytes in Java. Row mappers read by column name, so the SELECT order does
 * not matter.
 */
package io.arenadata.adcc.adb.v6;

import io.arenadata.adcc.adb.core.AdbDaoSupport;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigCriteriaDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupIOStatsEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandsCriteriaDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusSegmentEntity;
import io.arenadata.adcc.adb.sessions.SessionEntity;
import io.arenadata.adcc.adb.sessions.SessionLockEntity;
import io.arenadata.adcc.adb.sessions.SessionWithSessionLockEntity;
import io.arenadata.adcc.common.util.MetricUtil;
import io.arenadata.adcc.common.util.QueryUtils;
import io.arenadata.common.StorageVersion;
import io.arenadata.jdbc.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DAO for the resource-group and session queries of version 6 clusters, registered only for
 * StorageVersion.ADB_6 via the version set passed to the superclass. Version 6 names the group
 * rsgname in its status views, reports resource-group memory per segment only, and shows waiting
 * sessions through waiting, waiting_reason and rsgqueueduration.
 */
public class AdbDaoV6Impl extends AdbDaoSupport {
    /**
     * One row per session and lock held or awaited by the session's pid; a session without locks
     * gives one row with null lock columns. pg_locks shows the locks of all segments, so
     * gp_segment_id tells the coordinator's (-1) from a segment's.
     */
    //language=SQL
    private final static String GET_SESSIONS_QUERY = "SELECT" +
            "     s.datid," +
            "     s.datname," +
            "     s.pid," +
            "     s.sess_id," +
            "     s.usesysid," +
            "     s.usename," +
            "     s.application_name," +
            "     s.client_addr," +
            "     s.client_hostname," +
            "     s.client_port," +
            "     s.backend_start," +
            "     s.xact_start," +
            "     s.query_start," +
            "     s.state_change," +
            "     s.waiting," +
            "     s.state," +
            "     s.query," +
            "     s.waiting_reason," +
            "     s.rsgid," +
            "     s.rsgname," +
            "     EXTRACT ('epoch' FROM s.rsgqueueduration) AS rsgqueueduration," +
            "     s.tags," +
            "     l.locktype," +
            "     l.granted," +
            "     l.transactionid," +
            "     l.relation," +
            "     l.gp_segment_id " +
            "FROM get_stat_activity() AS s LEFT JOIN pg_locks l ON s.pid = l.pid " +
            "WHERE s.state in ('idle', 'idle in transaction', 'active') AND s.usename != ? ";

    /**
     * EXTRACT('epoch') turns the interval into seconds, so total_queue_duration can be read with
     * getLong instead of as an interval.
     */
    private final static String RESOURCE_GROUP_STATUS = "SELECT groupid, rsgname, " +
            "num_running, num_queueing, num_queued, num_executed, EXTRACT ('epoch' FROM total_queue_duration) AS total_queue_duration FROM gp_toolkit.gp_resgroup_status";

    /**
     * The version 6 view already names the primary segment's host.
     */
    private final static String RESOURCE_GROUP_STATUS_SEGMENT = "SELECT" +
            "     groupid," +
            "     segment_id," +
            "     hostname," +
            "     cpu," +
            "     memory_used," +
            "     memory_available," +
            "     memory_quota_used," +
            "     memory_quota_available," +
            "     memory_shared_used," +
            "     memory_shared_available " +
            "FROM gp_toolkit.gp_resgroup_status_per_segment";

    /**
     * The config values of version 6 are text; getInt reads them as numbers.
     */
    private final static List<String> RESOURCE_GROUP_CONFIG_COLUMNS = List.of("groupid",
            "groupname",
            "concurrency",
            "cpu_rate_limit",
            "memory_limit",
            "memory_shared_quota",
            "memory_spill_ratio",
            "memory_auditor",
            "cpuset");

    /**
     * One entry for the single placeholder in GET_SESSIONS_QUERY, the user name compared with !=.
     */
    private final static int[] GET_SESSIONS_QUERY_TYPES = new int[]{
            Types.VARCHAR
    };

    /**
     * Multiplies megabyte readings into bytes.
     */
    private static final int BYTES_COEFFICIENT = 1024 * 1024;

    /**
     * The content id of the coordinator in gp_segment_id.
     */
    private static final int MASTER_SEGMENT_ID = -1;

    /**
     * Maps the sort keys accepted from callers to get_stat_activity() columns; version 6 can also
     * sort by queueing duration.
     */
    private static final Map<String, String> STAT_ACTIVITY_SQL_COLUMN_BY_SORT_COLUMN = Map.of(
            "database", "datname",
            "sessionId", "sess_id",
            "pid", "pid",
            "username", "usename",
            "queueingDuration", "rsgqueueduration"
    );

    /**
     * The superclass keeps the template for getJdbcTemplate and records ADB_6 as the only
     * supported version.
     */
    public AdbDaoV6Impl(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate, Set.of(StorageVersion.ADB_6));
    }

    @Override
    public Collection<SessionWithSessionLockEntity> getSessions(int clusterId, String filterUsername) {
        // The bound name is excluded, not selected: s.usename != ? drops that user's sessions.
        // Because of the LEFT JOIN, a session holding three locks gives three rows here.
        return getJdbcTemplate().query(GET_SESSIONS_QUERY, new Object[]{filterUsername}, GET_SESSIONS_QUERY_TYPES,
                (rs, rowNum) -> getSessionWithSessionLockEntity(rs));
    }

    /**
     * Fills the session from one get_stat_activity row and the lock from its pg_locks part. Per
     * JDBC, getInt/getLong return 0 when a column is SQL NULL. A row without a lock has a null lock
     * and does not count as coming from the coordinator.
     */
    private SessionWithSessionLockEntity getSessionWithSessionLockEntity(ResultSet rs) throws SQLException {
        // Per JDBC, a NULL numeric column such as client_port becomes 0, while NULL text or
        // timestamp columns become null. Only the lock part below tells NULL apart from 0.
        SessionEntity session = new SessionEntity(
                rs.getLong("datid"),
                rs.getString("datname"),
                rs.getInt("pid"),
                rs.getInt("sess_id"),
                rs.getLong("usesysid"),
                rs.getString("usename"),
                rs.getString("application_name"),
                rs.getString("client_addr"),
                rs.getString("client_hostname"),
                rs.getInt("client_port"),
                rs.getTimestamp("backend_start"),
                rs.getTimestamp("xact_start"),
                rs.getTimestamp("query_start"),
                rs.getTimestamp("state_change"),
                rs.getBoolean("waiting"),
                rs.getString("state"),
                rs.getString("query"),
                rs.getString("waiting_reason"),
                rs.getLong("rsgid"),
                rs.getString("rsgname"),
                rs.getDouble("rsgqueueduration"),
                QueryUtils.trimTags(rs.getString("tags"))
        );
        // A null locktype is taken to mean the LEFT JOIN found no lock row for this pid.
        String lockType = rs.getString("locktype");
        if (lockType == null) {
            // Here false means no coordinator lock; it does not point to any segment.
            return new SessionWithSessionLockEntity(session, null, false);
        }
        // getInt is evaluated as the argument first, and only then does getNullable call wasNull,
        // so the check applies to gp_segment_id.
        Integer gpSegmentId = getNullable(rs, rs.getInt("gp_segment_id"));
        // Each nullable lock column is read and checked at once, in the same order of read and
        // then wasNull.
        SessionLockEntity lock = new SessionLockEntity(
                lockType,
                getNullable(rs, rs.getBoolean("granted")),
                getNullable(rs, rs.getLong("transactionid")),
                getNullable(rs, rs.getLong("relation")),
                gpSegmentId);
        // The flag is true only for a lock row whose gp_segment_id is -1. Example: segment 0 or a
        // NULL id gives false.
        return new SessionWithSessionLockEntity(session, lock, gpSegmentId != null && gpSegmentId == MASTER_SEGMENT_ID);
    }

    /**
     * The value just read, or null when the column was SQL NULL.
     */
    private static <T> T getNullable(ResultSet rs, T value) throws SQLException {
        // wasNull reports on the last column read, so any other read between the get and this call
        // would give the wrong answer.
        return rs.wasNull() ? null : value;
    }

    @Override
    public Collection<ResourceGroupStatusEntity> getResourceGroupStatus(int clusterId) {
        // num_running and num_queueing are read as int, and the cumulative num_queued,
        // num_executed and duration as long.
        return getJdbcTemplate().query(RESOURCE_GROUP_STATUS,
                (resultSet, i) -> new ResourceGroupStatusEntity(
                        resultSet.getInt("groupid"),
                        resultSet.getString("rsgname"),
                        resultSet.getInt("num_running"),
                        resultSet.getInt("num_queueing"),
                        resultSet.getLong("num_queued"),
                        resultSet.getLong("num_executed"),
                        resultSet.getLong("total_queue_duration"))
        );
    }

    /**
     * Example: memory_used 512 becomes 512 * 1048576 = 536870912. getLong makes the product a
     * long, so readings past int range do not wrap.
     */
    @Override
    public Collection<ResourceGroupStatusSegmentEntity> getResourceGroupStatusSegments(int clusterId) {
        // The memory columns are megabytes; the entity holds bytes.
        return getJdbcTemplate().query(RESOURCE_GROUP_STATUS_SEGMENT,
                (resultSet, i) -> new ResourceGroupStatusSegmentV6Entity(
                        resultSet.getInt("groupid"),
                        resultSet.getInt("segment_id"),
                        resultSet.getString("hostname"),
                        resultSet.getFloat("cpu"),
                        resultSet.getLong("memory_used") * BYTES_COEFFICIENT,
                        resultSet.getLong("memory_available") * BYTES_COEFFICIENT,
                        resultSet.getLong("memory_quota_used") * BYTES_COEFFICIENT,
                        resultSet.getLong("memory_quota_available") * BYTES_COEFFICIENT,
                        resultSet.getLong("memory_shared_used") * BYTES_COEFFICIENT,
                        resultSet.getLong("memory_shared_available") * BYTES_COEFFICIENT)
        );
    }

    /**
     * Version 6 reports no disk I/O per resource group.
     */
    @Override
    public Collection<ResourceGroupIOStatsEntity> getResourceGroupIOStats(int clusterId) {
        // An empty immutable list, so callers get no rows rather than an error.
        return List.of();
    }

    @Override
    public Collection<ResourceGroupConfigDaoDto> getAllResourceGroupByCriteria(
            int clusterId, ResourceGroupConfigCriteriaDaoDto criteriaDto) {
        // The name filter is a case-insensitive substring match. With no resource group given, the
        // condition value is null rather than a pattern.
        SelectQuery selectQuery = SelectQuery.builder()
                .from("gp_toolkit.gp_resgroup_config")
                .columns(RESOURCE_GROUP_CONFIG_COLUMNS)
                .condition(Pair.of(
                        "groupname ILIKE ?",
                        criteriaDto.getResourceGroup() != null
                                ? "%" + criteriaDto.getResourceGroup() + "%"
                                : null))
                .sorting(List.of(Pair.of(
                        criteriaDto.getSqlSortColumn(),
                        criteriaDto.getSortDirection())))
                .limit(criteriaDto.getLimit())
                .offset(criteriaDto.getOffset())
                .build();
        // The SQL text and its parameters both come from the same SelectQuery, so the placeholders
        // and values stay matched; no explicit SQL types are given here.
        return getJdbcTemplate().query(selectQuery.toString(), selectQuery.getParams(),
                (rs, rowNum) -> getResourceGroupConfigDaoDto(rs));
    }

    @Override
    public Optional<ResourceGroupConfigDaoDto> getResourceGroupById(int clusterId, int groupId) {
        //language=SQL
        String sql = "SELECT " + String.join(", ", RESOURCE_GROUP_CONFIG_COLUMNS) + " " +
                "FROM gp_toolkit.gp_resgroup_config WHERE groupid = ?";
        try {
            // queryForObject throws EmptyResultDataAccessException when no row is found, and that
            // becomes an empty Optional. Any other failure propagates.
            return Optional.ofNullable(getJdbcTemplate().queryForObject(
                    sql,
                    new Object[]{groupId},
                    new int[]{Types.INTEGER},
                    (rs, rowNum) -> getResourceGroupConfigDaoDto(rs)));
        } catch (EmptyResultDataAccessException ignored) {
            return Optional.empty();
        }
    }

    @Override
    public Collection<ResourceGroupQueueingCommandDaoDto> getQueueingCommandsByResourceGroupId(
            int clusterId, int groupId, ResourceGroupQueueingCommandsCriteriaDaoDto criteriaDto) {
        // sql, args and argTypes grow together. A session waiting for a slot of its group has
        // waiting_reason 'resgroup' and the group's id in rsgid.
        StringBuilder sql = new StringBuilder();
        List<Object> args = new ArrayList<>();
        List<Integer> argTypes = new ArrayList<>();
        sql.append("SELECT" +
                "     datname," +
                "     sess_id," +
                "     pid," +
                "     usename," +
                "     query," +
                "     tags," +
                "     EXTRACT ('epoch' FROM rsgqueueduration) AS rsgqueueduration " +
                "FROM get_stat_activity() WHERE waiting_reason = 'resgroup' AND rsgid = ? ");
        // Bound first for rsgid = ? and added before the criteria runs, so its placeholder stays
        // first in args.
        args.add(groupId);
        argTypes.add(Types.BIGINT);
        // A null criteria leaves only the group filter, with no sort and no paging.
        if (criteriaDto != null) {
            criteriaDto.buildQueueingCommandsCriteria(sql, args, argTypes, STAT_ACTIVITY_SQL_COLUMN_BY_SORT_COLUMN);
        }
        // The Integer list is unboxed into the int[] that JdbcTemplate expects, with the same
        // length and order as args. MetricUtil parses the tags text into a map, and the queue
        // duration is read as fractional seconds.
        return getJdbcTemplate().query(sql.toString(), args.toArray(), argTypes.stream().mapToInt(Integer::intValue).toArray(),
                (rs, rowNum) -> new ResourceGroupQueueingCommandV6DaoDto(
                        rs.getString("datname"),
                        rs.getInt("sess_id"),
                        rs.getInt("pid"),
                        rs.getString("usename"),
                        rs.getString("query"),
                        MetricUtil.parseTags(rs.getString("tags")),
                        rs.getDouble("rsgqueueduration")
                ));
    }

    /**
     * Columns are read by name. The constructor order differs from the SELECT list.
     */
    private ResourceGroupConfigDaoDto getResourceGroupConfigDaoDto(ResultSet rs) throws SQLException {
        // Example of why reading by name matters: cpuset is the fourth constructor argument but
        // the last column in RESOURCE_GROUP_CONFIG_COLUMNS.
        return new ResourceGroupConfigV6DaoDto(
                rs.getInt("groupid"),
                rs.getString("groupname"),
                rs.getInt("concurrency"),
                rs.getString("cpuset"),
                rs.getInt("memory_limit"),
                rs.getInt("cpu_rate_limit"),
                rs.getInt("memory_shared_quota"),
                rs.getInt("memory_spill_ratio"),
                rs.getString("memory_auditor")
        );
    }
}
