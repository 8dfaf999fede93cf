/*
 * Reads the adcc query tables through the Postgres JdbcTemplate. get pages finished queries for
 * export with a keyset cursor of finish time and query id, limited to the given clusters and
 * databases. The ids from a page can be passed to getErrors and getClusterMetrics, which bind one
 * placeholder per id. Other methods look up query statuses by session identifiers and find queries
 * active longer than a period, either page by page or as per-cluster counts. Text columns stored
 * compressed are expanded through the injected Decompressor.
 */
package io.arenadata.adcc.scheduler.dao.impl;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.common.service.Decompressor;
import io.arenadata.adcc.scheduler.dao.QueryDao;
import io.arenadata.adcc.scheduler.dao.entity.QueryEntity;
import io.arenadata.adcc.scheduler.dao.entity.QueryStatusEntity;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportQueryClusterSystemMetricsEntity;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportQueryEntity;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportQueryErrorEntity;
import io.arenadata.adcc.scheduler.service.dto.export.ExportQueryDto;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.ArrayUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
public class QueryDaoImpl implements QueryDao {
    /**
     * Keyset pagination: a row qualifies when it finished before the upper bound and comes
     * strictly after the cursor in (finish_at, queryid) order. ORDER BY uses the same order, so
     * the last row of a page is the next cursor. Example: with cursor (10:00, 42), row (10:00, 43)
     * is included, (10:00, 42) is not, and (10:01, 1) is. %s receives the cluster and database
     * condition.
     */
    private static final String GET_QUERIES_PATTERN =
        "SELECT queryid, status, pid, submitted, run_at, finish_at, username, database, resource_group, planner,"
            + " querytext, querytext_c, plantext, plantext_c, session_id, cluster, queued_time, run_time, sql_id,"
            + " tags"
            + " FROM adcc.query"
            + " WHERE finish_at < ? AND (finish_at > ? OR (finish_at = ? AND queryid > ?))"
            + " %s"
            + " ORDER BY finish_at ASC, queryid ASC LIMIT ?";

    private static final String GET_QUERY_ERRORS_PATTERN =
        "SELECT id, queryid, seg_id, slice_id, message"
        + " FROM adcc.query_error"
        + " WHERE queryid in (%s)";

    /**
     * The LEFT OUTER JOIN keeps metric rows that have no spill row. Their spill columns come back
     * NULL, which getLong and getDouble read as 0.
     */
    private static final String GET_CLUSTER_QUERY_METRIC_PATTERN =
        "SELECT cluster_query_metric.queryid AS queryid, cpu_usage_percent_skew, mem_max, mem_skew, spill,"
        + " spill_abs_seg, spill_skew, spill_hosts, spill_skew_abs_seg, spill_hosts_abs,"
        + " read_bytes_skew, write_bytes_skew, vmem_max, vmem_skew, read_bytes_avg, write_bytes_avg, mem_avg,"
        + " vmem_avg, cpu_usage_total, read_bytes_total, write_bytes_total, cpu_usage_percent_avg,"
        + " cpu_usage_percent_sum, read_bytes_max, read_bytes_sum, write_bytes_max, write_bytes_sum, mem_sum,"
        + " vmem_sum, cpu_usage_per_proc_percent FROM adcc.cluster_query_metric"
        + " LEFT OUTER JOIN adcc.cluster_spill_metric"
        + " ON cluster_query_metric.queryid = cluster_spill_metric.queryid"
        + " WHERE cluster_query_metric.queryid in (%s)";

    /**
     * Status placeholders are cast to adcc.query_status in SQL and bound with Types.OTHER. The
     * period is bound as text such as "300 SECONDS" and cast to interval. OFFSET paging relies on
     * the ORDER BY submitted.
     */
    private static final String ACTIVE_QUERY_BY_PERIOD_QUERY =
        "SELECT queryid, submitted, label, pid, cluster, backend_id, lxid, tm_id, session_id"
            + " FROM adcc.query"
            + " WHERE query.status in (?::adcc.query_status, ?::adcc.query_status, ?::adcc.query_status,"
            + " ?::adcc.query_status, ?::adcc.query_status) AND cluster = ? AND submitted < now() - ?::interval"
            + " ORDER BY submitted"
            + " LIMIT ? OFFSET ?";

    /**
     * Nine types for nine placeholders, in order: five statuses, cluster, interval, limit, offset.
     */
    private static final int[] ACTIVE_QUERY_BY_PERIOD_QUERY_TYPES = {Types.OTHER,  Types.OTHER, Types.OTHER,
        Types.OTHER, Types.OTHER,  Types.INTEGER, Types.OTHER, Types.INTEGER, Types.INTEGER};

    private static final String CLUSTER_IDS_QUERY_COUNT_BY_PERIOD_QUERY =
        "SELECT cluster, count(*) AS count"
            + " FROM adcc.query"
            + " WHERE query.status in (?::adcc.query_status, ?::adcc.query_status,"
            + " ?::adcc.query_status, ?::adcc.query_status) AND submitted < now() - ?::interval"
            + " GROUP BY cluster";

    /**
     * Five OTHER types: four statuses plus the interval text.
     */
    private static final int[] CLUSTER_IDS_QUERY_COUNT_BY_PERIOD_QUERY_TYPES = {Types.OTHER, Types.OTHER, Types.OTHER,
        Types.OTHER, Types.OTHER};

    private static final String STATUSES_QUERY = "SELECT queryid, label, status, finish_at, pid"
        + " FROM adcc.query"
        + " WHERE backend_id = ? AND lxid = ? AND cluster = ? AND session_id = ? AND tm_id = ?";
    private static final int[] STATUSES_QUERY_TYPES = {
        Types.INTEGER, Types.INTEGER,
        Types.INTEGER, Types.INTEGER,
        Types.INTEGER};

    private final JdbcTemplate jdbcTemplate;
    private final Decompressor<String> decompressor;

    public QueryDaoImpl(@Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate,
                        Decompressor<String> decompressor) {
        this.jdbcTemplate = jdbcTemplate;
        this.decompressor = decompressor;
    }

    @Override
    public Collection<ExportQueryEntity> get(ExportQueryDto dto,
                 Map<Integer, Collection<String>> clusterDatabasesMap, int limit, int intervalDays, int delayMin) {
        // An empty map would make the database condition empty and leave the query unfiltered, so
        // no clusters returns no rows without querying.
        if (clusterDatabasesMap.isEmpty()) {
            return List.of();
        }
        String query = String.format(
            GET_QUERIES_PATTERN, DaoUtils.getExportDatabaseCondition(clusterDatabasesMap));
        // The cursor time is clamped to the interval window.
        var minDatetime = DaoUtils.getExportMinDatetime(dto.getLastFinishAt(), intervalDays);
        // minDatetime appears twice because it fills both "finish_at > ?" and "finish_at = ?".
        var baseArgs = new Object[] { DaoUtils.getExportMaxEndTime(delayMin), minDatetime, minDatetime,
            dto.getLastQueryId()};
        // The argument order is upper bound, min, min, last query id, then the cluster and
        // database arguments, then limit. This matches the placeholder order, and queryTypes below
        // is assembled the same way.
        var args = ArrayUtils.add(ArrayUtils.addAll(baseArgs,
            DaoUtils.getExportDatabaseConditionArgs(clusterDatabasesMap)), Integer.valueOf(limit));
        var queryTypes = ArrayUtils.add(ArrayUtils.addAll(
            new int[]{Types.TIMESTAMP, Types.TIMESTAMP, Types.TIMESTAMP, Types.BIGINT},
            DaoUtils.getExportDatabaseConditionQueryTypes(clusterDatabasesMap)), Types.INTEGER);

        return jdbcTemplate.query(
            query,
            args,
            queryTypes,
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
            )
        );
    }

    @Override
    public Collection<ExportQueryErrorEntity> getErrors(final Collection<Long> queryIds) {
        // One BIGINT placeholder per id, with ids bound in the collection's iteration order.
        String condition = queryIds.stream().map(id -> "?").collect(Collectors.joining(", "));
        var types = queryIds.stream().mapToInt(id -> Types.BIGINT).toArray();

        return jdbcTemplate.query(
            String.format(GET_QUERY_ERRORS_PATTERN, condition),
            queryIds.toArray(),
            types,
            (resultSet, i) ->
                new ExportQueryErrorEntity(
                    resultSet.getLong("id"),
                    resultSet.getLong("queryid"),
                    resultSet.getInt("seg_id"),
                    resultSet.getInt("slice_id"),
                    resultSet.getString("message")
                )
        );
    }

    @Override
    public Collection<ExportQueryClusterSystemMetricsEntity> getClusterMetrics(Collection<Long> queryIds) {
        String condition = queryIds.stream().map(id -> "?").collect(Collectors.joining(", "));
        var types = queryIds.stream().mapToInt(id -> Types.BIGINT).toArray();

        return jdbcTemplate.query(
            String.format(GET_CLUSTER_QUERY_METRIC_PATTERN, condition),
            queryIds.toArray(),
            types,
            (resultSet, i) ->
                new ExportQueryClusterSystemMetricsEntity(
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
                    resultSet.getDouble("cpu_usage_per_proc_percent")
                )
        );
    }

    /**
     * Truncates toward zero, so 2500 ms becomes 2 s. A null input returns null.
     */
    private Long transformToSeconds(Long millis) {
        if (millis == null) {
            return null;
        }
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    @Override
    public Collection<QueryStatusEntity> getStatusFinishAtCollection(int backendId,
                                                                     int lxId,
                                                                     int cluster,
                                                                     int sessionId,
                                                                     int tmId) {
        // Matches on five identifiers at once. Every status read must be a QueryStatus constant
        // name, or valueOf throws.
        return jdbcTemplate.query(
            STATUSES_QUERY,
            new Object[]{backendId, lxId, cluster, sessionId, tmId},
            STATUSES_QUERY_TYPES,
            (rs, i) -> new QueryStatusEntity(
                rs.getLong("queryid"),
                rs.getString("label"),
                QueryStatus.valueOf(rs.getString("status")),
                rs.getTimestamp("finish_at"),
                rs.getInt("pid"))
        );
    }

    @Override
    public Collection<QueryEntity> getActive(int periodInSeconds, int clusterId, int batchSize, int offset) {
        // Selects queries in five statuses, including BLOCKED, submitted more than periodInSeconds
        // ago, one page at a time. The mapper reads columns by position in SELECT order, and
        // submitted is converted to epoch milliseconds. With periodInSeconds 300, only queries
        // submitted over five minutes ago match.
        return jdbcTemplate.query(
            ACTIVE_QUERY_BY_PERIOD_QUERY,
            new Object[]{QueryStatus.QUEUED, QueryStatus.RUNNING, QueryStatus.BLOCKED, QueryStatus.CANCELLING,
                QueryStatus.IDLE_TRANSACTION, clusterId, periodInSeconds + " SECONDS", batchSize, offset},
            ACTIVE_QUERY_BY_PERIOD_QUERY_TYPES,
            (rs, i) -> new QueryEntity(rs.getLong(1), rs.getTimestamp(2).getTime(), rs.getString(3),
                rs.getInt(4), rs.getInt(5), rs.getInt(6), rs.getInt(7), rs.getInt(8), rs.getInt(9))
        );
    }

    @Override
    public Map<Integer, Long> getClusterCountMap(int periodInSeconds) {
        final Map<Integer, Long> result = new HashMap<>();
        // The count uses four statuses: QUEUED, RUNNING, CANCELLING and IDLE_TRANSACTION. The
        // RowCallbackHandler cast selects the overload that handles each row without returning a
        // value, so results collect in the local map. No matching rows returns an empty map.
        jdbcTemplate.query(
            CLUSTER_IDS_QUERY_COUNT_BY_PERIOD_QUERY,
            new Object[]{QueryStatus.QUEUED, QueryStatus.RUNNING, QueryStatus.CANCELLING,
                QueryStatus.IDLE_TRANSACTION, periodInSeconds + " SECONDS"},
            CLUSTER_IDS_QUERY_COUNT_BY_PERIOD_QUERY_TYPES,
            (RowCallbackHandler) rs -> result.put(rs.getInt("cluster"), rs.getLong("count")));
        return result;
    }

    /**
     * The compressed column takes precedence: a non-empty querytext_c is decompressed. Otherwise
     * the plain querytext is returned, which may be null.
     */
    private String getQueryText(ResultSet resultSet) throws SQLException {
        String queryText = resultSet.getString("querytext");
        return Optional.ofNullable(resultSet.getBytes("querytext_c"))
           .filter(bytes -> bytes.length > 0)
           .map(decompressor::decompress)
           .orElse(queryText);
    }

    /**
     * Precedence here is reversed: a non-blank plantext wins, then a decompressed non-empty
     * plantext_c, then "", so the result is never null. The bytes are read before the Optional
     * chain because getBytes throws the checked SQLException, which the supplier lambda cannot
     * throw.
     */
    private String getPlanText(ResultSet resultSet) throws SQLException {
        byte[] bytes = resultSet.getBytes("plantext_c");
        return Optional.ofNullable(resultSet.getString("plantext"))
            .filter(text -> !text.isBlank())
            .orElseGet(() ->
                Optional.ofNullable(bytes)
                    .filter(value -> value.length > 0)
                    .map(decompressor::decompress)
                    .orElse("")
            );
    }
}
