/*
 * Reads and writes per-query system metrics in the PostgreSQL adcc schema through a JdbcTemplate.
 * The two read methods pick queries that are still running past a minimum duration, or that
 * finished inside a bucket window and have not been updated since finishing. The cluster read also
 * returns the stored totals, and the segment read adds a per-segment map of last update times
 * fetched in a second query. The two save methods send batched upserts keyed by query id, or by
 * query id and segment, through one private save helper that logs failures instead of rethrowing
 * them. Each upsert overwrites an existing row only when its stored last_update is older than the
 * new bucket time, so saving an old bucket again changes nothing.
 */
package io.arenadata.adcc.scheduler.dao.impl;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.scheduler.configuration.properties.job.SystemMetricsJobProperties;
import io.arenadata.adcc.scheduler.dao.dto.SystemMetricsClusterDaoDto;
import io.arenadata.adcc.scheduler.dao.dto.SystemMetricsSegmentDaoDto;
import io.arenadata.adcc.scheduler.dao.entity.metric.QueryClusterSystemMetricsEntity;
import io.arenadata.adcc.scheduler.dao.entity.metric.QuerySegmentsSystemMetricsEntity;
import io.arenadata.adcc.scheduler.dao.entity.metric.QuerySystemMetricsEntity;
import io.arenadata.adcc.scheduler.dao.entity.metric.SystemTotalMetricEntity;
import io.arenadata.adcc.scheduler.metrics.ObjectSystemMetricsDao;
import io.arenadata.common.tools.LongRunningOperationMonitoring;

import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * All four public methods use the same minimum-duration text, built once in the constructor, so
 * the threshold stays fixed for the life of the bean.
 */
@Repository
@Slf4j
public class QuerySystemMetricsDao implements ObjectSystemMetricsDao<QueryClusterSystemMetricsEntity, QuerySegmentsSystemMetricsEntity> {

    /**
     * The LEFT JOIN keeps queries that have no metric row yet, with null metric columns. A running
     * query (finish_at null) qualifies once now minus submitted reaches the minimum interval. A
     * finished one qualifies only if finish_at lies in (first, last], it has no metric row or
     * finished after that row's last_update, and it ran at least the minimum interval. Example:
     * with a 30 sec minimum, a query submitted 10 seconds ago and still running is skipped, and at
     * 30 seconds it is picked up.
     */
    private static final String CLUSTER_QUERY = "SELECT q.queryid, q.label, q.cluster, q.session_id, q.finish_at, q.submitted, " +
                                                "cm.last_update, cm.cpu_usage_total, cm.read_bytes_total, cm.write_bytes_total " +
                                                "FROM adcc.query q " +
                                                "LEFT JOIN adcc.cluster_query_metric cm ON q.queryid = cm.queryid " +
                                                "WHERE CASE " +
                                                "WHEN q.finish_at IS NULL " +
                                                "    THEN ? - submitted >= ?::interval " +
                                                "    ELSE q.finish_at > ? AND q.finish_at <= ? " +
                                                "             AND CASE WHEN cm.last_update IS NULL THEN true ELSE q.finish_at > cm.last_update END " +
                                                "             AND finish_at - submitted >= ?::interval " +
                                                "    END";
    /**
     * Binds the five placeholders in order: current time, minimum interval text, window start,
     * window end, and minimum interval text again. The two VARCHAR values become intervals through
     * the ::interval casts in the SQL.
     */
    private static final int[] CLUSTER_QUERY_TYPES = new int[]{Types.TIMESTAMP, Types.VARCHAR, Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR};

    /**
     * Uses the same filter as CLUSTER_QUERY but joins segment metrics, where a query can have one
     * row per segment. The WHERE is tested per joined row, so a finished query passes if any of
     * its segment rows lacks last_update or is older than finish_at. DISTINCT ON then keeps one
     * row per query, and because only query columns are selected, which joined row survives does
     * not change the result.
     */
    private static final String SEGMENT_QUERY = "SELECT DISTINCT ON (q.queryId) q.queryid, q.label, q.finish_at, q.cluster, q.session_id, q.submitted " +
                                                "FROM adcc.query q " +
                                                "LEFT JOIN adcc.segment_query_metric cm ON q.queryid = cm.queryid " +
                                                "WHERE CASE " +
                                                "WHEN q.finish_at IS NULL " +
                                                "           THEN ? - submitted >= ?::interval " +
                                                "           ELSE q.finish_at > ? AND q.finish_at <= ? " +
                                                "               AND CASE WHEN cm.last_update IS NULL THEN true ELSE q.finish_at > cm.last_update END " +
                                                "               AND finish_at - submitted >= ?::interval " +
                                                "          END";
    /**
     * Must stay in step with the five placeholders of SEGMENT_QUERY, which are bound in the same
     * order and with the same types as for the cluster read.
     */
    private static final int[] SEGMENT_QUERY_TYPES = new int[]{Types.TIMESTAMP, Types.VARCHAR, Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR};

    /**
     * Has 25 insert values, 24 update values and one trailing timestamp for the WHERE, 50
     * placeholders in all. The update lists last_update before the three totals, while the insert
     * lists it after them, and both the argument arrays and the type array follow that order. The
     * conflict update runs only when the stored last_update is null or older than the bound one;
     * otherwise the row is left as is and the statement reports zero rows.
     */
    private static final String INSERT_CLUSTER_SYSTEM_METRICS_QUERY = "INSERT INTO adcc.cluster_query_metric " +
                                                                      "(cpu_usage_percent_avg, cpu_usage_percent_sum, cpu_usage_percent_skew, read_bytes_avg, read_bytes_max, read_bytes_skew, read_bytes_sum, write_bytes_avg, write_bytes_max, write_bytes_skew, write_bytes_sum, mem_avg, mem_max, mem_skew, mem_sum, vmem_avg, vmem_max, vmem_skew, vmem_sum, cpu_usage_total, read_bytes_total, write_bytes_total, last_update, queryid, cpu_usage_per_proc_percent)" +
                                                                      "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                                                                      "ON CONFLICT (queryid) DO " +
                                                                      "UPDATE SET cpu_usage_percent_avg = ?, cpu_usage_percent_sum = ?, cpu_usage_percent_skew = ?, read_bytes_avg = ?, read_bytes_max = ?, read_bytes_skew = ?, read_bytes_sum = ?, write_bytes_avg = ?, write_bytes_max = ?, write_bytes_skew = ?, write_bytes_sum = ?, mem_avg = ?, mem_max = ?, mem_skew = ?, mem_sum = ?, vmem_avg = ?, vmem_max = ?, vmem_skew = ?, vmem_sum = ?, last_update = ?, cpu_usage_total = ?, read_bytes_total = ?, write_bytes_total = ?, cpu_usage_per_proc_percent = ? " +
                                                                      "WHERE CASE WHEN cluster_query_metric.last_update IS NULL THEN TRUE ELSE cluster_query_metric.last_update < ? END";

    /**
     * Holds the positional JDBC types for the 50 placeholders, in three blocks: insert (25),
     * update (24) and the final WHERE timestamp. Adding a column means changing the SQL, this
     * array and both halves of the argument array in saveClusterSystemMetrics together.
     */
    private static final int[] INSERT_CLUSTER_SYSTEM_METRICS_QUERY_TYPES = new int[]{Types.DOUBLE, Types.DOUBLE, Types.DOUBLE,
                                                                                     Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT,
                                                                                     Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT,
                                                                                     Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT,
                                                                                     Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT,
                                                                                     Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.TIMESTAMP, Types.BIGINT, Types.DOUBLE,

                                                                                     Types.DOUBLE, Types.DOUBLE, Types.DOUBLE,
                                                                                     Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT,
                                                                                     Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT,
                                                                                     Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT,
                                                                                     Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT,
                                                                                     Types.TIMESTAMP, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.DOUBLE,
                                                                                     Types.TIMESTAMP};

    /**
     * Writes one row per query and segment pair, keyed by (queryid, seg_id), using 10 insert
     * values, 8 update values and the WHERE timestamp, 19 placeholders in all. As with the cluster
     * upsert, an existing row is replaced only by a strictly newer last_update.
     */
    private static final String INSERT_SEGMENT_SYSTEM_METRICS_QUERY = "INSERT INTO adcc.segment_query_metric " +
            "(cpu_usage_percent, read_bytes, write_bytes, mem, vmem, hostname, last_update, queryid, seg_id, cpu_usage_per_proc_percent) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
            "ON CONFLICT (queryid, seg_id) DO " +
            "UPDATE SET cpu_usage_percent = ?, read_bytes = ?, write_bytes = ?, mem = ?, vmem = ?, hostname = ?, last_update = ?, cpu_usage_per_proc_percent = ? " +
            "WHERE CASE WHEN segment_query_metric.last_update IS NULL THEN TRUE ELSE segment_query_metric.last_update < ? END";

    /**
     * Holds the types for the 19 segment placeholders in the same three blocks; seg_id is bound as
     * INTEGER and hostname as VARCHAR.
     */
    private static final int[] INSERT_SEGMENT_SYSTEM_METRICS_QUERY_TYPES = new int[]{Types.DOUBLE, Types.BIGINT, Types.BIGINT,
                                                                                     Types.BIGINT, Types.BIGINT, Types.VARCHAR,
                                                                                     Types.TIMESTAMP, Types.BIGINT, Types.INTEGER,
                                                                                     Types.DOUBLE,

                                                                                     Types.DOUBLE, Types.BIGINT, Types.BIGINT,
                                                                                     Types.BIGINT, Types.BIGINT, Types.VARCHAR,
                                                                                     Types.TIMESTAMP, Types.DOUBLE,
                                                                                     Types.TIMESTAMP};

    private final JdbcTemplate jdbcTemplate;

    /**
     * Minimum query duration as PostgreSQL interval text; for example, a setting of 30 becomes "30
     * sec". Each read query binds it twice.
     */
    private final String minQueryDurationParam;

    public QuerySystemMetricsDao(@Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate,
                                 SystemMetricsJobProperties jobProperties) {
        this.jdbcTemplate = jdbcTemplate;
        this.minQueryDurationParam = jobProperties.getMinQueryDurationSec() + " sec";
    }

    @Override
    public Collection<QueryClusterSystemMetricsEntity> getClusterMetricForUpsert(Timestamp firstBucketTime, Timestamp lastBucketTime) {
        // The current time comes from CommonConfiguration.SYSTEM_CLOCK, not from the database, so
        // the running-query check uses application time. For queries without a metric row, getLong
        // returns 0 for the null totals, so the SystemTotalMetricEntity holds zeros, while
        // getTimestamp gives null for last_update.
        return jdbcTemplate.query(CLUSTER_QUERY,
                new Object[]{LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK), this.minQueryDurationParam, firstBucketTime, lastBucketTime, this.minQueryDurationParam},
                CLUSTER_QUERY_TYPES,
                (rs, i) -> new QueryClusterSystemMetricsEntity(
                        rs.getLong("queryId"),
                        rs.getString("label"),
                        rs.getInt("cluster"),
                        rs.getInt("session_id"),
                        rs.getTimestamp("finish_at"),
                        rs.getTimestamp("submitted"),
                        rs.getTimestamp("last_update"),
                        new SystemTotalMetricEntity(rs.getLong("cpu_usage_total"),
                                rs.getLong("read_bytes_total"),
                                rs.getLong("write_bytes_total"))
                )
        );
    }

    @Override
    public Collection<QuerySegmentsSystemMetricsEntity> getSegmentMetricForUpsert(Timestamp firstBucketTime, Timestamp lastBucketTime) {
        // Runs two statements: first the qualifying queries, then the stored segment update times
        // for just those ids.
        var queries = getQueries(firstBucketTime, lastBucketTime);
        // Returning early here means getSegments is never called with an empty list, which would
        // produce an IN () clause that PostgreSQL rejects.
        if (queries.isEmpty()) {
            return List.of();
        }
        var segments = getSegments(queries);
        // A query with no segment rows yet gets an empty map instead of null. The pairs are
        // collected into an unmodifiable set.
        return queries.stream()
                .map(q -> new QuerySegmentsSystemMetricsEntity(q, segments.getOrDefault(q.getQueryId(), Map.of())))
                .collect(Collectors.toUnmodifiableSet());
    }

    @LongRunningOperationMonitoring(operation = INSERT_CLUSTER_SYSTEM_METRICS_QUERY)
    @Override
    public void saveClusterSystemMetrics(Collection<SystemMetricsClusterDaoDto> dtoCollection) {
        // An empty batch returns before any database call is made.
        if (dtoCollection.isEmpty()) {
            return;
        }
        // Each DTO becomes one argument array. The first 25 values feed the insert, the next 24
        // feed the conflict update in its own column order, and the last feeds the WHERE guard. As
        // a result, the last bucket time is bound three times.
        var args = dtoCollection.stream().map(dto -> new Object[]{
                dto.getClusterSystemMetricEntity().getCpuUsagePercentAvg(),
                dto.getClusterSystemMetricEntity().getCpuUsagePercentSum(),
                dto.getClusterSystemMetricEntity().getCpuUsagePercentSkew(),
                dto.getClusterSystemMetricEntity().getReadBytesAvg(),
                dto.getClusterSystemMetricEntity().getReadBytesMax(),
                dto.getClusterSystemMetricEntity().getReadBytesSkew(),
                dto.getClusterSystemMetricEntity().getReadBytesSum(),
                dto.getClusterSystemMetricEntity().getWriteBytesAvg(),
                dto.getClusterSystemMetricEntity().getWriteBytesMax(),
                dto.getClusterSystemMetricEntity().getWriteBytesSkew(),
                dto.getClusterSystemMetricEntity().getWriteBytesSum(),
                dto.getClusterSystemMetricEntity().getMemAvg(),
                dto.getClusterSystemMetricEntity().getMemMax(),
                dto.getClusterSystemMetricEntity().getMemSkew(),
                dto.getClusterSystemMetricEntity().getMemSum(),
                dto.getClusterSystemMetricEntity().getVmemAvg(),
                dto.getClusterSystemMetricEntity().getVmemMax(),
                dto.getClusterSystemMetricEntity().getVmemSkew(),
                dto.getClusterSystemMetricEntity().getVmemSum(),
                dto.getSystemTotalMetricEntity().getCpuUsageTotal(),
                dto.getSystemTotalMetricEntity().getReadBytesTotal(),
                dto.getSystemTotalMetricEntity().getWriteBytesTotal(),
                dto.getLastBucketTime(),
                dto.getId(),
                dto.getClusterSystemMetricEntity().getCpuUsagePerProcPercent(),

                dto.getClusterSystemMetricEntity().getCpuUsagePercentAvg(),
                dto.getClusterSystemMetricEntity().getCpuUsagePercentSum(),
                dto.getClusterSystemMetricEntity().getCpuUsagePercentSkew(),
                dto.getClusterSystemMetricEntity().getReadBytesAvg(),
                dto.getClusterSystemMetricEntity().getReadBytesMax(),
                dto.getClusterSystemMetricEntity().getReadBytesSkew(),
                dto.getClusterSystemMetricEntity().getReadBytesSum(),
                dto.getClusterSystemMetricEntity().getWriteBytesAvg(),
                dto.getClusterSystemMetricEntity().getWriteBytesMax(),
                dto.getClusterSystemMetricEntity().getWriteBytesSkew(),
                dto.getClusterSystemMetricEntity().getWriteBytesSum(),
                dto.getClusterSystemMetricEntity().getMemAvg(),
                dto.getClusterSystemMetricEntity().getMemMax(),
                dto.getClusterSystemMetricEntity().getMemSkew(),
                dto.getClusterSystemMetricEntity().getMemSum(),
                dto.getClusterSystemMetricEntity().getVmemAvg(),
                dto.getClusterSystemMetricEntity().getVmemMax(),
                dto.getClusterSystemMetricEntity().getVmemSkew(),
                dto.getClusterSystemMetricEntity().getVmemSum(),
                dto.getLastBucketTime(),
                dto.getSystemTotalMetricEntity().getCpuUsageTotal(),
                dto.getSystemTotalMetricEntity().getReadBytesTotal(),
                dto.getSystemTotalMetricEntity().getWriteBytesTotal(),
                dto.getClusterSystemMetricEntity().getCpuUsagePerProcPercent(),
                dto.getLastBucketTime()
        }).toList();

        // save logs failures and does not throw them, so the caller cannot tell a failed batch
        // from a successful one.
        this.save(INSERT_CLUSTER_SYSTEM_METRICS_QUERY, args, INSERT_CLUSTER_SYSTEM_METRICS_QUERY_TYPES);
    }

    @LongRunningOperationMonitoring(operation = INSERT_SEGMENT_SYSTEM_METRICS_QUERY)
    @Override
    public void saveSegmentSystemMetrics(Collection<SystemMetricsSegmentDaoDto> dtoCollection) {
        // As with the cluster save, an empty collection skips the database entirely.
        if (dtoCollection.isEmpty()) {
            return;
        }
        // Read and write bytes come from the DTO's per-second values, not from the segment entity.
        // The first 10 values feed the insert, the next 8 the update, and the last bucket time
        // closes the WHERE guard.
        var args = dtoCollection.stream().map(dto -> new Object[]{
                dto.getSegmentSystemMetricEntity().getCpuUsagePercent(),
                dto.getReadBytesPerSecond(),
                dto.getWriteBytesPerSecond(),
                dto.getSegmentSystemMetricEntity().getMem(),
                dto.getSegmentSystemMetricEntity().getVmem(),
                dto.getSegmentSystemMetricEntity().getHostName(),
                dto.getLastBucketTime(),
                dto.getId(),
                dto.getSegmentSystemMetricEntity().getSegId(),
                dto.getSegmentSystemMetricEntity().getCpuUsagePercentPerProc(),

                dto.getSegmentSystemMetricEntity().getCpuUsagePercent(),
                dto.getReadBytesPerSecond(),
                dto.getWriteBytesPerSecond(),
                dto.getSegmentSystemMetricEntity().getMem(),
                dto.getSegmentSystemMetricEntity().getVmem(),
                dto.getSegmentSystemMetricEntity().getHostName(),
                dto.getLastBucketTime(),
                dto.getSegmentSystemMetricEntity().getCpuUsagePercentPerProc(),
                dto.getLastBucketTime()
        }).toList();

        this.save(INSERT_SEGMENT_SYSTEM_METRICS_QUERY, args, INSERT_SEGMENT_SYSTEM_METRICS_QUERY_TYPES);
    }

    /**
     * Runs SEGMENT_QUERY with the same five parameters as the cluster read and maps only the query
     * columns, since segment data is loaded separately.
     */
    private Collection<QuerySystemMetricsEntity> getQueries(Timestamp firstBucketTime, Timestamp lastBucketTime) {
        return jdbcTemplate.query(SEGMENT_QUERY,
                new Object[]{LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK), this.minQueryDurationParam, firstBucketTime, lastBucketTime, this.minQueryDurationParam},
                SEGMENT_QUERY_TYPES,
                (rs, i) -> new QuerySystemMetricsEntity(
                        rs.getLong("queryId"),
                        rs.getString("label"),
                        rs.getInt("cluster"),
                        rs.getInt("session_id"),
                        rs.getTimestamp("finish_at"),
                        rs.getTimestamp("submitted")
                )
        );
    }

    /**
     * Returns a map from query id to a map of seg_id to stored last_update. Inner values are null
     * for rows whose last_update is null.
     */
    private Map<Long, Map<Integer, Timestamp>> getSegments(Collection<QuerySystemMetricsEntity> queries) {
        // Each long id is turned into decimal text and the ids are joined with commas; for ids 5
        // and 7 the clause becomes IN (5, 7).
        var queryIds = queries.stream()
                .map(QuerySystemMetricsEntity::getQueryId)
                .map(String::valueOf)
                .collect(Collectors.joining(", "));
        var query = String.format("SELECT queryid, seg_id, last_update FROM adcc.segment_query_metric WHERE queryid IN (%s)", queryIds);
        // The extractor walks every row once and creates the inner map the first time a query id
        // is seen. If one query id and seg_id pair appeared twice, the later row would replace the
        // earlier one.
        return jdbcTemplate.query(query, rs -> {
            var result = new HashMap<Long, Map<Integer, Timestamp>>();
            while (rs.next()) {
                var segData = result.computeIfAbsent(rs.getLong("queryId"), p -> new HashMap<>());
                segData.put(rs.getInt("seg_id"), rs.getTimestamp("last_update"));
            }
            return result;
        });
    }

    /**
     * Runs one JDBC batch and sums the per-statement update counts. An upsert held back by the
     * last_update guard reports 0, so the sum falls below the batch size and an error is logged;
     * the rows that were written stay written.
     */
    private void save(String query, List<Object[]> argsList, int[] types) {
        try {
            var results = jdbcTemplate.batchUpdate(query, argsList, types);
            if (IntStream.of(results).sum() != argsList.size()) {
                log.error("Some queries wasn't saved");
            }
        } catch (Exception e) {
            // Any exception from the batch is logged with its stack trace and swallowed here.
            log.error(e.getMessage(), e);
        }
    }

}
