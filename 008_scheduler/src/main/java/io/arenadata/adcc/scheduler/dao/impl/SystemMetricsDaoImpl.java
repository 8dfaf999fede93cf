/*
 * Reads aggregated process metrics from the ClickHouse system_metrics table over an inclusive
 * range of bucket ids. getSegmentMetrics returns per-bucket averages for each cluster, host,
 * segment and session; getTotalMetric returns counter growth for one session summed across
 * segments; getMaxBucketId gives the highest stored bucket. Both range queries bind the two bucket
 * ids as BIGINT in from, to order.
 */
package io.arenadata.adcc.scheduler.dao.impl;

import io.arenadata.adcc.common.util.MetricUtil;
import io.arenadata.adcc.scheduler.dao.SystemMetricsDao;
import io.arenadata.adcc.scheduler.dao.entity.metric.SegmentSystemMetricEntity;
import io.arenadata.adcc.scheduler.dao.entity.metric.SystemTotalMetricEntity;

import java.sql.Types;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class SystemMetricsDaoImpl implements SystemMetricsDao {
    /**
     * Within each group cnt_per_bucket counts rows, and the byte, cpu, uss and vmem columns are
     * sums divided by it, i.e. per-row averages; later select items reuse earlier aliases.
     * cpu_usage_percent is a plain ratio: proctime 50 over uptime 200 gives 0.25, and a zero
     * uptime yields 0 instead of a division by zero.
     */
    private static final String SEGMENT_SYSTEM_METRICS_QUERY = "SELECT\n" +
            "    cluster,\n" +
            "    host_name,\n" +
            "    seg_id,\n" +
            "    session_id,\n" +
            "    bucket_id,\n" +
            "    count(ccnt)                                     AS cnt_per_bucket,\n" +
            "    sum(proctime_diff)                              AS sum_proctime_diff,\n" +
            "    sum(uptime_diff)                                AS sum_uptime_diff,\n" +
            "    round(sum(bytes_read_diff) / cnt_per_bucket)    AS read_bytes,\n" +
            "    round(sum(bytes_written_diff) / cnt_per_bucket) AS write_bytes,\n" +
            "    round(sum_proctime_diff / cnt_per_bucket)       AS cpu_time,\n" +
            "    if(sum_uptime_diff = 0, 0, sum_proctime_diff / sum_uptime_diff) AS cpu_usage_percent,\n" +
            "    round(sum(uss) / cnt_per_bucket)                AS uss,\n" +
            "    round(sum(vmem) / (cnt_per_bucket))             AS vmem,\n" +
            "    cpu_usage_percent                               AS cpu_usage_percent_per_proc\n" +
            "FROM system_metrics\n" +
            "WHERE bucket_id between ? AND ?\n" +
            "GROUP BY cluster, seg_id, session_id, bucket_id, host_name\n" +
            "ORDER BY bucket_id, cluster, session_id\n";


    private static final int[] SEGMENT_SYSTEM_METRICS_QUERY_TYPES = new int[]{Types.BIGINT, Types.BIGINT};

    /**
     * The innermost level averages per-query counters for each session, bucket and segment; the
     * middle level takes max minus min over the bucket range per segment, so read averages of 100
     * in the first bucket and 400 in the last give 300; the outer level sums these across
     * segments. Rows with seg_id -1 are excluded before any aggregation.
     */
    private static final String SYSTEM_TOTAL_METRICS_QUERY = "SELECT sum(seg_cpu_total) as cpu_time_total,\n" +
            "       sum(seg_read_total)       as read_bytes_total,\n" +
            "       sum(seg_write_total)      as write_bytes_total\n" +
            "FROM (SELECT (max(write_bytes_per_query) - min(write_bytes_per_query)) as seg_write_total,\n" +
            "             (max(read_bytes_per_query) - min(read_bytes_per_query))   as seg_read_total,\n" +
            "             (max(cpu_time_per_query) - min(cpu_time_per_query))       as seg_cpu_total\n" +
            "      FROM (SELECT session_id,\n" +
            "                   seg_id,\n" +
            "                   count(ccnt)                              AS cnt_per_bucket,\n" +
            "                   round(sum(proc_time) / cnt_per_bucket)   AS cpu_time_per_query,\n" +
            "                   round(sum(read_bytes) / cnt_per_bucket)  AS read_bytes_per_query,\n" +
            "                   round(sum(write_bytes) / cnt_per_bucket) AS write_bytes_per_query\n" +
            "            FROM system_metrics\n" +
            "            WHERE bucket_id BETWEEN ? AND ? \n" +
            "              AND seg_id != -1 \n" +
            "              AND session_id = ? \n" +
            "            GROUP BY session_id, bucket_id, seg_id \n" +
            "            ORDER BY session_id, bucket_id, seg_id) as s \n" +
            "      GROUP BY session_id, seg_id)";

    private static final int[] SYSTEM_METRICS_TOTAL_TYPES =
            new int[]{Types.BIGINT, Types.BIGINT, Types.BIGINT};

    private static final String GET_MAX_BUCKET_ID_QUERY = "SELECT max(bucket_id) FROM system_metrics";

    private final JdbcTemplate jdbcTemplate;

    public SystemMetricsDaoImpl(@Qualifier("clickhouseJdbcTemplate") JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public Collection<SegmentSystemMetricEntity> getSegmentMetrics(long bucketFrom, long bucketTo) {
        // Both cpu ratios pass through MetricUtil.zeroIfNaNorInfinity before being stored; the
        // mapped rows are then filtered of nulls and returned as an unmodifiable list.
        return jdbcTemplate.query(SEGMENT_SYSTEM_METRICS_QUERY,
                new Object[]{bucketFrom, bucketTo},
                SEGMENT_SYSTEM_METRICS_QUERY_TYPES,
                (rs, i) -> new SegmentSystemMetricEntity(
                        rs.getLong("bucket_id"),
                        rs.getInt("cluster"),
                        rs.getString("host_name"),
                        rs.getInt("seg_id"),
                        rs.getInt("session_id"),
                        rs.getLong("cpu_time"),
                        MetricUtil.zeroIfNaNorInfinity(rs.getDouble("cpu_usage_percent")),
                        rs.getLong("read_bytes"),
                        rs.getLong("write_bytes"),
                        rs.getLong("uss"),
                        rs.getLong("vmem"),
                        MetricUtil.zeroIfNaNorInfinity(rs.getDouble("cpu_usage_percent_per_proc")))
        )
                .stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toUnmodifiableList());
    }

    @Override
    public Optional<SystemTotalMetricEntity> getTotalMetric(long bucketFrom, long bucketTo, long sessionId) {
        return Optional.ofNullable(jdbcTemplate.query(SYSTEM_TOTAL_METRICS_QUERY,
                new Object[]{bucketFrom, bucketTo, sessionId},
                SYSTEM_METRICS_TOTAL_TYPES,
                rs -> rs.next() ? new SystemTotalMetricEntity(
                        (long) rs.getDouble("cpu_time_total"),
                        rs.getLong("read_bytes_total"),
                        rs.getLong("write_bytes_total")
                ) : null
                )
        );
    }

    @Override
    public Optional<Long> getMaxBucketId() {
        // A null from max(bucket_id) becomes an empty Optional; queryForObject itself requires the
        // query to return exactly one row.
        return Optional.ofNullable(jdbcTemplate.queryForObject(GET_MAX_BUCKET_ID_QUERY, Long.class));
    }

}
