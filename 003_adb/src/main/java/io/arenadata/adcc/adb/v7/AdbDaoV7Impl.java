/*
 * Reads sessions and resource-group data from an ADB 7 cluster through the inherited JdbcTemplate,
 * one SQL statement per method, with each row mapped to an entity or DTO by a lambda. Most
 * statements are fixed constants. The config listing is built with SelectQuery, and the
 * queueing-command listing is built in a StringBuilder that the criteria object extends. Session
 * rows go through a protected mapper, so a subclass can override the column mapping. Both config
 * lookups share one private mapper, so their two SELECTs must name the same columns. Memory
 * figures from the per-segment and per-host views are scaled by BYTES_COEFFICIENT before they
 * reach the entities.
 */
package io.arenadata.adcc.adb.v7;

import io.arenadata.adcc.adb.core.AdbDaoSupport;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigCriteriaDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupIOStatsEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandsCriteriaDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusHostEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusSegmentEntity;
import io.arenadata.adcc.adb.sessions.SessionEntity;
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

public class AdbDaoV7Impl extends AdbDaoSupport {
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
            "     s.state," +
            "     s.query," +
            "     s.rsgid," +
            "     s.rsgname," +
            "     s.tags " +
            "FROM get_stat_activity() AS s WHERE s.state in ('idle', 'idle in transaction', 'active') AND s.usename != ? ";

    /**
     * EXTRACT of epoch turns the total_queue_duration interval into a number of seconds, which the
     * mapper then reads with getLong.
     */
    private final static String RESOURCE_GROUP_STATUS = "SELECT groupid, groupname, " +
            "num_running, num_queueing, num_queued, num_executed, EXTRACT ('epoch' FROM total_queue_duration) AS total_queue_duration FROM gp_toolkit.gp_resgroup_status";

    /**
     * Joining on content with role 'p' keeps only primary segments, so mirror rows do not add a
     * second hostname for the same segment_id.
     */
    private final static String RESOURCE_GROUP_STATUS_SEGMENT = "SELECT" +
            "     s.groupid," +
            "     s.segment_id," +
            "     s.groupname," +
            "     s.vmem_usage," +
            "     c.hostname " +
            "FROM gp_toolkit.gp_resgroup_status_per_segment s JOIN pg_catalog.gp_segment_configuration c " +
            " ON s.segment_id = c.content WHERE c.role = 'p'";

    private final static String RESOURCE_GROUP_STATUS_HOST = "SELECT" +
            "     groupid," +
            "     groupname," +
            "     hostname," +
            "     cpu_usage," +
            "     memory_usage " +
            "FROM gp_toolkit.gp_resgroup_status_per_host";

    /**
     * The view names the group; its id comes from pg_resgroup.
     */
    private final static String RESOURCE_GROUP_IO_STATS = "SELECT" +
            "     g.oid AS groupid," +
            "     s.hostname," +
            "     s.tablespace," +
            "     s.rbps," +
            "     s.wbps," +
            "     s.riops," +
            "     s.wiops " +
            "FROM gp_toolkit.gp_resgroup_iostats_per_host s JOIN pg_resgroup g ON g.rsgname = s.rsgname";

    /**
     * Type array for the session query's one parameter; its length and order must match the
     * argument array built in getSessions.
     */
    private final static int[] GET_SESSIONS_QUERY_TYPES = new int[]{
            Types.VARCHAR
    };

    /**
     * Equals 1,048,576; the vmem_usage and memory_usage mappers multiply by it, so a raw value of
     * 3 becomes 3,145,728.
     */
    private static final int BYTES_COEFFICIENT = 1024 * 1024;

    /**
     * Maps sort keys given by callers to get_stat_activity() column names, for example sessionId
     * to sess_id. Only these four keys are present, and the map is handed to the criteria object
     * when the queueing-command query is built.
     */
    private static final Map<String, String> STAT_ACTIVITY_SQL_COLUMN_BY_SORT_COLUMN = Map.of(
            "database", "datname",
            "sessionId", "sess_id",
            "pid", "pid",
            "username", "usename"
    );

    public AdbDaoV7Impl(JdbcTemplate jdbcTemplate) {
        // The base class receives the template and a one-element version set holding ADB_7.
        super(jdbcTemplate, Set.of(StorageVersion.ADB_7));
    }

    @Override
    public Collection<SessionWithSessionLockEntity> getSessions(int clusterId, String filterUsername) {
        // The excluded user name is bound explicitly as VARCHAR, and each row goes through the
        // protected mapper below.
        return getJdbcTemplate().query(GET_SESSIONS_QUERY, new Object[]{filterUsername}, GET_SESSIONS_QUERY_TYPES,
                (rs, rowNum) -> getSessionWithSessionLockEntity(rs));
    }

    /**
     * The lock argument is null and both boolean arguments are fixed to false; none of them is
     * read from the row. JDBC getInt and getLong return 0 for SQL NULL, so a missing client_port
     * becomes 0, while getTimestamp and getString give null.
     */
    protected SessionWithSessionLockEntity getSessionWithSessionLockEntity(ResultSet rs) throws SQLException {
        return new SessionWithSessionLockEntity(
                new SessionEntity(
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
                        false,
                        rs.getString("state"),
                        rs.getString("query"),
                        null,
                        rs.getLong("rsgid"),
                        rs.getString("rsgname"),
                        null,
                        QueryUtils.trimTags(rs.getString("tags"))
                ),
                null,
                false);
    }

    @Override
    public Collection<ResourceGroupStatusEntity> getResourceGroupStatus(int clusterId) {
        // Counters are read with getInt or getLong per column, and an empty view yields an empty
        // list rather than null.
        return getJdbcTemplate().query(RESOURCE_GROUP_STATUS,
                (resultSet, i) -> new ResourceGroupStatusEntity(
                        resultSet.getInt("groupid"),
                        resultSet.getString("groupname"),
                        resultSet.getInt("num_running"),
                        resultSet.getInt("num_queueing"),
                        resultSet.getLong("num_queued"),
                        resultSet.getLong("num_executed"),
                        resultSet.getLong("total_queue_duration"))
        );
    }

    @Override
    public Collection<ResourceGroupStatusSegmentEntity> getResourceGroupStatusSegments(int clusterId) {
        // The argument order, with hostname before groupname, follows the entity constructor
        // rather than the SELECT order. vmem_usage is scaled by BYTES_COEFFICIENT, so 2 becomes
        // 2,097,152.
        return getJdbcTemplate().query(RESOURCE_GROUP_STATUS_SEGMENT,
                (resultSet, i) -> new ResourceGroupStatusSegmentV7Entity(
                        resultSet.getInt("groupid"),
                        resultSet.getInt("segment_id"),
                        resultSet.getString("hostname"),
                        resultSet.getString("groupname"),
                        resultSet.getLong("vmem_usage") * BYTES_COEFFICIENT)
        );
    }

    @Override
    public Collection<ResourceGroupStatusHostEntity> getResourceGroupStatusHosts(int clusterId) {
        // cpu_usage is read as a float, and memory_usage is scaled by BYTES_COEFFICIENT before the
        // host entity is built.
        return getJdbcTemplate().query(RESOURCE_GROUP_STATUS_HOST,
                (resultSet, i) -> new ResourceGroupStatusHostEntity(
                        resultSet.getInt("groupid"),
                        resultSet.getString("groupname"),
                        resultSet.getString("hostname"),
                        resultSet.getFloat("cpu_usage"),
                        resultSet.getLong("memory_usage") * BYTES_COEFFICIENT)
        );
    }

    @Override
    public Collection<ResourceGroupIOStatsEntity> getResourceGroupIOStats(int clusterId) {
        // groupid is the pg_resgroup oid found through the name join, so the inner join drops any
        // view row whose rsgname has no match in pg_resgroup.
        return getJdbcTemplate().query(RESOURCE_GROUP_IO_STATS,
                (resultSet, i) -> new ResourceGroupIOStatsEntity(
                        resultSet.getInt("groupid"),
                        resultSet.getString("hostname"),
                        resultSet.getString("tablespace"),
                        resultSet.getLong("rbps"),
                        resultSet.getLong("wbps"),
                        resultSet.getLong("riops"),
                        resultSet.getLong("wiops"))
        );
    }

    @Override
    public Collection<ResourceGroupConfigDaoDto> getAllResourceGroupByCriteria(
            int clusterId, ResourceGroupConfigCriteriaDaoDto criteriaDto) {
        // The name filter is wrapped in percent signs for a case-insensitive substring match, so
        // "adm" becomes "%adm%" and matches admin_group. Sort column, direction, limit and offset
        // come straight from the criteria object.
        SelectQuery selectQuery = SelectQuery.builder()
                .from("gp_toolkit.gp_resgroup_config")
                .columns(List.of("groupid",
                        "groupname",
                        "concurrency",
                        "cpu_max_percent",
                        "cpu_weight",
                        "cpuset",
                        "memory_limit",
                        "min_cost"))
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
        // The SQL text and its parameter list both come from the same built SelectQuery, so they
        // stay aligned. Rows go through the shared config mapper.
        return getJdbcTemplate().query(selectQuery.toString(), selectQuery.getParams(),
                (rs, rowNum) -> getResourceGroupConfigDaoDto(rs));
    }

    @Override
    public Optional<ResourceGroupConfigDaoDto> getResourceGroupById(int clusterId, int groupId) {
        //language=SQL
        String sql = "SELECT groupid, groupname, concurrency, cpu_max_percent, cpu_weight, cpuset, memory_limit, min_cost " +
                "FROM gp_toolkit.gp_resgroup_config WHERE groupid = ?";
        // queryForObject throws EmptyResultDataAccessException when no row matches, and that case
        // becomes Optional.empty(); a result of more than one row still throws.
        try {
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
        // sql, args and argTypes grow together. Every appended ? must add one value and one
        // java.sql.Types code at the same index, because all three are passed side by side to the
        // template.
        StringBuilder sql = new StringBuilder();
        List<Object> args = new ArrayList<>();
        List<Integer> argTypes = new ArrayList<>();
        // Commands waiting on a resource group report the group name as wait_event, so the
        // subquery turns the id into that name. An unknown id makes the subquery NULL, so the
        // comparison is never true and the result is empty.
        sql.append("SELECT" +
                "     datname," +
                "     sess_id," +
                "     pid," +
                "     usename," +
                "     query," +
                "     tags " +
                "FROM get_stat_activity() WHERE wait_event_type = 'ResourceGroup' " +
                "AND wait_event = (SELECT groupname FROM gp_toolkit.gp_resgroup_config WHERE groupid = ?) ");
        args.add(groupId);
        // The group id is bound as BIGINT even though it is held as an int.
        argTypes.add(Types.BIGINT);
        // Without criteria the base query runs as is, with no further filtering, sorting or paging
        // clauses.
        if (criteriaDto != null) {
            criteriaDto.buildQueueingCommandsCriteria(sql, args, argTypes, STAT_ACTIVITY_SQL_COLUMN_BY_SORT_COLUMN);
        }
        // The Integer list is unboxed into the int[] the template expects. Tags are parsed into a
        // map here, whereas the session query keeps them as a trimmed string.
        return getJdbcTemplate().query(sql.toString(), args.toArray(), argTypes.stream().mapToInt(Integer::intValue).toArray(),
                (rs, rowNum) -> new ResourceGroupQueueingCommandV7DaoDto(
                        rs.getString("datname"),
                        rs.getInt("sess_id"),
                        rs.getInt("pid"),
                        rs.getString("usename"),
                        rs.getString("query"),
                        MetricUtil.parseTags(rs.getString("tags"))
                ));
    }

    /**
     * Both the listing and the by-id lookup use this mapper, so both SELECTs must include all
     * eight columns. cpuset is passed before memory_limit to match the DTO constructor's order.
     */
    private ResourceGroupConfigDaoDto getResourceGroupConfigDaoDto(ResultSet rs) throws SQLException {
        return new ResourceGroupConfigV7DaoDto(
                rs.getInt("groupid"),
                rs.getString("groupname"),
                rs.getInt("concurrency"),
                rs.getString("cpuset"),
                rs.getInt("memory_limit"),
                rs.getInt("cpu_max_percent"),
                rs.getInt("cpu_weight"),
                rs.getInt("min_cost")
        );
    }
}
