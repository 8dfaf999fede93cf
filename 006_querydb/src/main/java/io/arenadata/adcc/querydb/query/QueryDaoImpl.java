/*
 * Reads rows of adcc.query and its related tables through the shared Postgres JdbcTemplate and
 * maps them to entity objects. Each method binds its values with an explicit JDBC type array whose
 * positions must line up with the placeholders in its SQL constant. The export path fetches a
 * batch of finished queries ordered by finish time and query id, and the ids of such a batch fit
 * the id lists that getErrors and getClusterMetrics take. Other methods list or count queries by
 * status and cluster, and compressed query and plan text is decoded through the injected
 * Decompressor.
 */
package io.arenadata.adcc.querydb.query;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.common.service.Decompressor;
import io.arenadata.adcc.querydb.query.export.ExportQueryClusterSystemMetricsEntity;
import io.arenadata.adcc.querydb.query.export.ExportQueryDto;
import io.arenadata.adcc.querydb.query.export.ExportQueryEntity;
import io.arenadata.adcc.querydb.query.export.ExportQueryErrorEntity;
import io.arenadata.adcc.querydb.util.DaoUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository("queryDbQueryDaoImpl")
public class QueryDaoImpl implements QueryDao {
    /**
     * Keyset paging: a row qualifies if it finished before the upper bound and after the cursor,
     * with ties on finish_at broken by queryid. The ORDER BY matches that cursor, so the last row
     * of a batch can serve as the next cursor. The %s slot takes the cluster and database
     * condition from DaoUtils.
     */
    private static final String GET_QUERIES_PATTERN =
            "SELECT queryid, status, pid, submitted, run_at, finish_at, username, database, resource_group, planner, " +
                    "querytext, querytext_c, plantext, plantext_c, session_id, cluster, queued_time, run_time, sql_id, tags " +
                    "FROM adcc.query " +
                    "WHERE finish_at < ? " +
                    "AND (finish_at > ? OR (finish_at = ? AND queryid > ?)) %s " +
                    "ORDER BY finish_at ASC, queryid ASC " +
                    "LIMIT ?";

    /**
     * The %s slot gets one placeholder per query id.
     */
    private static final String GET_QUERY_ERRORS_PATTERN =
            "SELECT id, queryid, seg_id, slice_id, message " +
                    "FROM adcc.query_error " +
                    "WHERE queryid in (%s)";

    /**
     * The LEFT OUTER JOIN keeps queries that have no row in cluster_spill_metric; columns from the
     * missing side come back null, which getLong and getDouble read as 0.
     */
    private static final String GET_CLUSTER_QUERY_METRIC_PATTERN =
            "SELECT " +
                    "cluster_query_metric.queryid AS queryid, cpu_usage_percent_skew, mem_max, mem_skew, spill, " +
                    "spill_abs_seg, spill_skew, spill_hosts, spill_skew_abs_seg, spill_hosts_abs, " +
                    "read_bytes_skew, write_bytes_skew, vmem_max, vmem_skew, read_bytes_avg, " +
                    "write_bytes_avg, mem_avg, vmem_avg, cpu_usage_total, read_bytes_total, " +
                    "write_bytes_total, cpu_usage_percent_avg, cpu_usage_percent_sum, " +
                    "read_bytes_max, read_bytes_sum, write_bytes_max, write_bytes_sum, " +
                    "mem_sum, vmem_sum, cpu_usage_per_proc_percent " +
                    "FROM adcc.cluster_query_metric " +
                    "LEFT OUTER JOIN adcc.cluster_spill_metric ON cluster_query_metric.queryid = cluster_spill_metric.queryid " +
                    "WHERE cluster_query_metric.queryid in (%s)";

    /**
     * Counts only QUEUED, RUNNING and WAITING queries and takes no bind values.
     */
    private static final String QUERY_STATUS_COUNT =
            "SELECT cluster, status, count(*) FROM adcc.query WHERE status in('QUEUED', 'RUNNING', 'WAITING') GROUP BY cluster, status";

    /**
     * Five status placeholders are cast to the adcc.query_status type, the interval placeholder
     * takes text such as "600 SECONDS", and LIMIT with OFFSET pages through rows in submitted
     * order.
     */
    private static final String ACTIVE_QUERY_BY_PERIOD_QUERY =
            "SELECT queryid, submitted, label, pid, cluster, backend_id, lxid, tm_id, session_id " +
                    "FROM adcc.query " +
                    "WHERE query.status in (?::adcc.query_status, ?::adcc.query_status, ?::adcc.query_status, ?::adcc.query_status, ?::adcc.query_status) " +
                    "AND cluster = ? " +
                    "AND submitted < now() - ?::interval " +
                    "ORDER BY submitted " +
                    "LIMIT ? " +
                    "OFFSET ?";

    /**
     * One type per placeholder, in order: five statuses, cluster, interval text, limit and offset.
     * OTHER leaves the value's type to the casts written in the SQL.
     */
    private static final int[] ACTIVE_QUERY_BY_PERIOD_QUERY_TYPES = new int[]{
            Types.OTHER, Types.OTHER, Types.OTHER, Types.OTHER, Types.OTHER, Types.INTEGER, Types.OTHER, Types.INTEGER, Types.INTEGER
    };

    private static final String CLUSTER_IDS_QUERY_COUNT_BY_PERIOD_QUERY =
            "SELECT cluster, count(*) AS count " +
                    "FROM adcc.query " +
                    "WHERE query.status in (?::adcc.query_status, ?::adcc.query_status, ?::adcc.query_status, ?::adcc.query_status, ?::adcc.query_status) " +
                    "AND submitted < now() - ?::interval " +
                    "GROUP BY cluster";

    /**
     * Five statuses and the interval text, all cast inside the SQL.
     */
    private static final int[] CLUSTER_IDS_QUERY_COUNT_BY_PERIOD_QUERY_TYPES = new int[]{
            Types.OTHER, Types.OTHER, Types.OTHER, Types.OTHER, Types.OTHER, Types.OTHER
    };

    /**
     * Matches on five integer identifiers at once.
     */
    private static final String STATUSES_QUERY = "SELECT queryid, label, status, finish_at, pid " +
            "FROM adcc.query " +
            "WHERE backend_id = ? AND lxid = ? AND cluster = ? AND session_id = ? AND tm_id = ?";

    private static final int[] STATUSES_QUERY_TYPES = new int[]{
            Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER
    };

    /**
     * Takes two status placeholders followed by the cluster id.
     */
    private static final String ACTIVE_QUERY =
            "SELECT queryid, label, cluster, session_id, ccnt, status, run_at " +
                    "FROM adcc.query " +
                    "WHERE query.status IN (?::adcc.query_status, ?::adcc.query_status) " +
                    "AND cluster = ?";

    private static final int[] ACTIVE_QUERY_TYPES = new int[]{
            Types.OTHER, Types.OTHER, Types.INTEGER
    };

    private final JdbcTemplate jdbcTemplate;
    /**
     * Decodes the compressed querytext_c and plantext_c columns.
     */
    private final Decompressor<String> decompressor;

    public QueryDaoImpl(@Qualifier("postgresJdbcTemplate") JdbcTemplate postgresJdbcTemplate,
                        Decompressor<String> decompressor) {
        this.jdbcTemplate = postgresJdbcTemplate;
        this.decompressor = decompressor;
    }

    @Override
    public Collection<ExportQueryEntity> get(ExportQueryDto lastProcessedQueryDto,
                                             Map<Integer, Collection<String>> clusterDatabasesMap,
                                             int limit,
                                             int intervalDays,
                                             int minDelay) {
        // With no clusters there is no database condition to build, so an empty list is returned
        // without a query.
        if (clusterDatabasesMap.isEmpty()) {
            return List.of();
        }

        // Inserts the condition text; its own placeholders come after the cursor values and before
        // the limit.
        String query = String.format(GET_QUERIES_PATTERN, DaoUtils.getExportDatabaseCondition(clusterDatabasesMap));

        // The lower bound is derived from the cursor's last finish time and intervalDays, and the
        // upper bound from minDelay, both by DaoUtils.
        Timestamp minDatetime = DaoUtils.getExportMinDatetime(lastProcessedQueryDto.getLastFinishAt(), intervalDays);
        Timestamp maxDatetime = DaoUtils.getExportMaxEndTimeAsTimestamp(minDelay);

        // Values follow the placeholder order: upper bound, lower bound twice (for the > and =
        // tests), last query id, the condition arguments, and finally the limit. With two
        // condition arguments the array is [max, min, min, id, a, b, limit].
        Object[] statementValues = ArrayUtils.addAll(new Object[]{maxDatetime, minDatetime, minDatetime, lastProcessedQueryDto.getLastQueryId()},
                DaoUtils.getExportDatabaseConditionArgs(clusterDatabasesMap));
        statementValues = ArrayUtils.add(statementValues, limit);

        // Types mirror the value array position by position; the trailing INTEGER belongs to the
        // limit added below.
        int[] statementTypes = ArrayUtils.addAll(new int[]{Types.TIMESTAMP, Types.TIMESTAMP, Types.TIMESTAMP, Types.BIGINT},
                DaoUtils.getExportDatabaseConditionQueryTypes(clusterDatabasesMap));

        statementTypes = ArrayUtils.add(statementTypes, Types.INTEGER);

        return jdbcTemplate.query(query,
                statementValues,
                statementTypes,
                (resultSet, i) -> new ExportQueryEntity(
                        resultSet.getLong("queryid"),
                        resultSet.getString("status"),
                        resultSet.getInt("pid"),
                        resultSet.getTimestamp("submitted"),
                        resultSet.getTimestamp("run_at"),
                        resultSet.getTimestamp("finish_at"),
                        resultSet.getString("username"),
                        resultSet.getString("database"),
                        resultSet.getString("resource_group"),
                        resultSet.getString("planner"),
                        getQueryText(resultSet),
                        getPlanText(resultSet),
                        resultSet.getInt("session_id"),
                        resultSet.getInt("cluster"),
                        resultSet.getInt("queued_time"),
                        resultSet.getInt("run_time"),
                        resultSet.getLong("sql_id"),
                        resultSet.getString("tags")
                ));
    }

    @Override
    public Collection<ExportQueryErrorEntity> getErrors(Collection<Long> queryIds) {
        // One placeholder per id, so ids [5, 9] yield "in (?, ?)".
        var valuesCondition = queryIds.stream()
                .map(t -> "?")
                .collect(Collectors.joining(", "));

        // A BIGINT type for each id, keeping the type array the same length as the value array.
        var statementTypes = queryIds.stream()
                .mapToInt(elem -> Types.BIGINT)
                .toArray();

        return jdbcTemplate.query(String.format(GET_QUERY_ERRORS_PATTERN, valuesCondition),
                queryIds.toArray(),
                statementTypes,
                (resultSet, i) -> new ExportQueryErrorEntity(
                        resultSet.getLong("id"),
                        resultSet.getLong("queryid"),
                        resultSet.getInt("seg_id"),
                        resultSet.getInt("slice_id"),
                        resultSet.getString("message")
                ));
    }

    @Override
    public Collection<ExportQueryClusterSystemMetricsEntity> getClusterMetrics(Collection<Long> queryIds) {
        // Placeholders and types are built the same way as in getErrors.
        var valuesCondition = queryIds.stream()
                .map(t -> "?")
                .collect(Collectors.joining(", "));

        var statementTypes = queryIds.stream()
                .mapToInt(elem -> Types.BIGINT)
                .toArray();

        return jdbcTemplate.query(String.format(GET_CLUSTER_QUERY_METRIC_PATTERN, valuesCondition),
                queryIds.toArray(),
                statementTypes,
                (resultSet, i) -> new ExportQueryClusterSystemMetricsEntity(
                        resultSet.getLong("queryid"),
                        resultSet.getLong("spill"),
                        resultSet.getLong("spill_abs_seg"),
                        resultSet.getDouble("spill_skew"),
                        resultSet.getLong("spill_hosts"),
                        resultSet.getDouble("spill_skew_abs_seg"),
                        resultSet.getLong("spill_hosts_abs"),
                        resultSet.getDouble("cpu_usage_percent_avg"),
                        resultSet.getDouble("cpu_usage_percent_skew"),
                        resultSet.getDouble("cpu_usage_percent_sum"),
                        resultSet.getDouble("read_bytes_avg"),
                        resultSet.getLong("read_bytes_max"),
                        resultSet.getDouble("read_bytes_skew"),
                        resultSet.getLong("read_bytes_sum"),
                        resultSet.getDouble("write_bytes_avg"),
                        resultSet.getLong("write_bytes_max"),
                        resultSet.getDouble("write_bytes_skew"),
                        resultSet.getLong("write_bytes_sum"),
                        resultSet.getDouble("mem_avg"),
                        resultSet.getLong("mem_max"),
                        resultSet.getDouble("mem_skew"),
                        resultSet.getLong("mem_sum"),
                        resultSet.getDouble("vmem_avg"),
                        resultSet.getLong("vmem_max"),
                        resultSet.getDouble("vmem_skew"),
                        resultSet.getLong("vmem_sum"),
                        transformToSeconds(resultSet.getLong("cpu_usage_total")),
                        resultSet.getLong("read_bytes_total"),
                        resultSet.getLong("write_bytes_total"),
                        resultSet.getDouble("cpu_usage_per_proc_percent")));
    }

    /**
     * Converts milliseconds to whole seconds, dropping the remainder, so 2500 becomes 2; null
     * stays null.
     */
    private Long transformToSeconds(Long millis) {
        if (millis == null) {
            return null;
        }
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    /**
     * Returns every row matching all five identifiers. A status value that is not a QueryStatus
     * constant name makes valueOf throw IllegalArgumentException.
     */
    @Override
    public Collection<QueryStatusEntity> getStatusFinishAtCollection(int backendId, int lxId, int cluster, int sessionId, int tmId) {
        return jdbcTemplate.query(
                STATUSES_QUERY,
                new Object[]{backendId, lxId, cluster, sessionId, tmId},
                STATUSES_QUERY_TYPES,
                (rs, i) -> new QueryStatusEntity(rs.getLong("queryid"), rs.getString("label"), QueryStatus.valueOf(rs.getString("status")), rs.getTimestamp("finish_at"), rs.getInt("pid")));
    }

    @Override
    public Collection<QueryEntity> getActiveForPeriod(int periodInSeconds, int clusterId, int batchSize, int offset) {
        // Covers queries that are queued, running, waiting, cancelling or idle in a transaction
        // and were submitted more than periodInSeconds ago; 600 becomes the interval "600
        // SECONDS".
        return jdbcTemplate.query(ACTIVE_QUERY_BY_PERIOD_QUERY,
                new Object[]{QueryStatus.QUEUED, QueryStatus.RUNNING, QueryStatus.WAITING, QueryStatus.CANCELLING, QueryStatus.IDLE_TRANSACTION, clusterId, periodInSeconds + " SECONDS", batchSize, offset},
                ACTIVE_QUERY_BY_PERIOD_QUERY_TYPES,
                (rs, i) -> new QueryEntity(rs.getLong(1),
                        rs.getTimestamp(2).getTime(),
                        rs.getString(3),
                        rs.getInt(4),
                        rs.getInt(5),
                        rs.getInt(6),
                        rs.getInt(7),
                        rs.getInt(8),
                        rs.getInt(9)));
    }

    @Override
    public Map<Integer, Long> getClusterCountMap(int periodInSeconds) {
        Map<Integer, Long> result = new HashMap<>();
        jdbcTemplate.query(CLUSTER_IDS_QUERY_COUNT_BY_PERIOD_QUERY,
                new Object[]{ QueryStatus.QUEUED, QueryStatus.RUNNING, QueryStatus.WAITING, QueryStatus.CANCELLING, QueryStatus.IDLE_TRANSACTION, periodInSeconds + " SECONDS"},
                CLUSTER_IDS_QUERY_COUNT_BY_PERIOD_QUERY_TYPES,
                rs -> {
                    // The row callback runs once per grouped row and fills the local map; clusters
                    // without matching queries have no entry.
                    result.put(rs.getInt("cluster"), rs.getLong("count"));
                });
        return result;
    }

    @Override
    public Map<Integer, Map<QueryStatus, Integer>> getQueryStatusCount() {
        // The extractor walks the whole result and nests counts by cluster and status. Rows (1,
        // RUNNING, 3), (1, QUEUED, 2) and (2, WAITING, 1) give {1: {RUNNING: 3, QUEUED: 2}, 2:
        // {WAITING: 1}}.
        return jdbcTemplate.query(
                QUERY_STATUS_COUNT,
                rs -> {
                    var resultMap = new HashMap<Integer, Map<QueryStatus, Integer>>();
                    while (rs.next()) {
                        var status = QueryStatus.valueOf(rs.getString("status"));
                        var count = rs.getInt("count");
                        // The first status seen for a cluster creates its inner map, and later
                        // ones are added to it. GROUP BY guarantees that no status repeats within
                        // a cluster.
                        resultMap.compute(rs.getInt("cluster"), (k, v) -> Optional.ofNullable(v)
                                .map(clusterMap -> {
                                    clusterMap.put(status, count);
                                    return clusterMap;
                                })
                                .orElseGet(() -> {
                                    var clusterMap = new HashMap<QueryStatus, Integer>();
                                    clusterMap.put(status, count);
                                    return clusterMap;
                                }));
                    }
                    return resultMap;
                });
    }

    @Override
    public Collection<QueryWaitEventEntity> getActive(int clusterId) {
        // Lists only RUNNING and WAITING queries of one cluster, keyed by cluster, session id and
        // ccnt.
        return jdbcTemplate.query(
                ACTIVE_QUERY,
                new Object[]{QueryStatus.RUNNING, QueryStatus.WAITING, clusterId},
                ACTIVE_QUERY_TYPES,
                (rs, i) -> new QueryWaitEventEntity(
                        rs.getLong("queryid"),
                        rs.getString("label"),
                        new QueryKey(rs.getInt("cluster"), rs.getInt("session_id"), rs.getInt("ccnt")),
                        QueryStatus.valueOf(rs.getString("status")),
                        rs.getTimestamp("run_at")
                ));
    }

    /**
     * Non-empty compressed text takes precedence; otherwise the plain querytext column is
     * returned, which may be null.
     */
    private String getQueryText(ResultSet resultSet) throws SQLException {
        var queryText = resultSet.getString("querytext");

        return Optional.ofNullable(resultSet.getBytes("querytext_c"))
                .filter(bytes -> bytes.length > 0)
                .map(decompressor::decompress)
                .orElse(queryText);
    }

    /**
     * The bytes are read before the Optional chain because the supplier passed to orElseGet cannot
     * throw SQLException.
     */
    private String getPlanText(ResultSet resultSet) throws SQLException {
        var bytes = resultSet.getBytes("plantext_c");

        // This is the reverse of getQueryText: non-blank plain plantext wins, then non-empty
        // decompressed plantext_c, and otherwise an empty string, so the result is never null.
        return Optional.ofNullable(resultSet.getString("plantext"))
                .filter(it -> !it.isBlank())
                .orElseGet(() ->
                        Optional.ofNullable(bytes)
                                .filter(it -> it.length > 0)
                                .map(decompressor::decompress)
                                .orElse("")
                );
    }
}
