/*
 * Finds transactions in PostgreSQL that need system metrics written and stores those metrics with
 * batched upserts. A transaction is picked if it is still open and has run at least the configured
 * minimum. It is also picked if it ended inside the bucket window (first, last], ended after its
 * stored metrics were last updated, and lasted at least the minimum. The cluster read returns one
 * row per transaction with any stored totals. The segment read first selects the transactions,
 * then loads each one's per-segment last_update times in a second query. Both writes go through
 * one batch helper that logs failures instead of throwing them.
 */
package io.arenadata.adcc.scheduler.dao.impl;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.scheduler.configuration.properties.job.SystemMetricsJobProperties;
import io.arenadata.adcc.scheduler.dao.dto.SystemMetricsClusterDaoDto;
import io.arenadata.adcc.scheduler.dao.dto.SystemMetricsSegmentDaoDto;
import io.arenadata.adcc.scheduler.dao.entity.metric.SystemTotalMetricEntity;
import io.arenadata.adcc.scheduler.dao.entity.metric.TransactionClusterSystemMetricsEntity;
import io.arenadata.adcc.scheduler.dao.entity.metric.TransactionSegmentSystemMetricsEntity;
import io.arenadata.adcc.scheduler.dao.entity.metric.TransactionSystemMetricsEntity;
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
 * Implements the shared metrics DAO contract for transactions, pairing cluster-level and
 * segment-level entities.
 */
@Repository
@Slf4j
public class TransactionSystemMetricsDao implements ObjectSystemMetricsDao<TransactionClusterSystemMetricsEntity, TransactionSegmentSystemMetricsEntity> {

    /**
     * The CASE chooses the filter per row: open transactions (end_time NULL) are judged only by
     * their age against the first placeholder's timestamp. Closed ones must fall in the bucket
     * window, postdate any stored last_update, and meet the minimum duration. The LEFT JOIN keeps
     * transactions that have no metric row yet; their cm columns come back NULL.
     */
    private static final String CLUSTER_QUERY = "SELECT txn.txn_id, txn.cluster, txn.session_id, txn.end_time, txn.start_time, cm.last_update, " +
            "cm.cpu_usage_total, cm.read_bytes_total, cm.write_bytes_total " +
            "FROM adcc.transaction txn LEFT JOIN adcc.cluster_txn_metric cm ON txn.txn_id = cm.txn_id " +
            "WHERE CASE " +
            "WHEN txn.end_time IS NULL " +
            "    THEN ? - start_time >= ?::interval " +
            "    ELSE txn.end_time > ? AND txn.end_time <= ? " +
            "             AND CASE WHEN cm.last_update IS NULL THEN true ELSE txn.end_time > cm.last_update END " +
            "             AND end_time - start_time >= ?::interval " +
            "    END";
    /**
     * Matches the five placeholders in order: now, minimum duration, window start, window end,
     * minimum duration. The durations are bound as text and turned into intervals by the
     * ::interval casts.
     */
    private static final int[] CLUSTER_QUERY_TYPES = {Types.TIMESTAMP, Types.VARCHAR, Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR};

    /**
     * Uses the same filter against the per-segment table, which can hold several rows per
     * transaction. WHERE runs before DISTINCT ON, so a transaction passes if it has no segment
     * rows or any one segment row passes. DISTINCT ON then keeps one output row per txn_id.
     */
    private static final String SEGMENT_QUERY = "SELECT DISTINCT ON(txn.txn_id) txn.txn_id, txn.cluster, txn.session_id, txn.end_time, txn.start_time, cm.last_update " +
            "FROM adcc.transaction txn LEFT JOIN adcc.segment_txn_metric cm ON txn.txn_id = cm.txn_id " +
            "WHERE CASE " +
            "WHEN txn.end_time IS NULL " +
            "    THEN ? - start_time >= ?::interval " +
            "    ELSE txn.end_time > ? AND txn.end_time <= ? " +
            "             AND CASE WHEN cm.last_update IS NULL THEN true ELSE txn.end_time > cm.last_update END " +
            "             AND end_time - start_time >= ?::interval " +
            "    END";
    /**
     * Same placeholder order as the cluster query: now, minimum duration, window start, window
     * end, minimum duration.
     */
    private static final int[] SEGMENT_QUERY_TYPES = {Types.TIMESTAMP, Types.VARCHAR, Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR};

    /**
     * Takes 50 parameters: 25 for VALUES, 24 for the SET list and 1 for the WHERE guard. The guard
     * updates an existing row only when its last_update is NULL or older than the incoming bucket
     * time. A replay of the same or an older bucket therefore leaves the row alone and reports 0
     * affected rows.
     */
    private static final String INSERT_CLUSTER_SYSTEM_METRICS_QUERY = "INSERT INTO adcc.cluster_txn_metric ("
            + "cpu_usage_percent_avg, cpu_usage_percent_sum, cpu_usage_percent_skew, "
            + "read_bytes_avg, read_bytes_max, read_bytes_skew, read_bytes_sum, "
            + "write_bytes_avg, write_bytes_max, write_bytes_skew, write_bytes_sum, "
            + "mem_avg, mem_max, mem_skew, mem_sum, "
            + "vmem_avg, vmem_max, vmem_skew, vmem_sum, "
            + "cpu_usage_total, read_bytes_total, write_bytes_total, "
            + "last_update, txn_id, cpu_usage_per_proc_percent)"
            + "VALUES ("
            + "?, ?, ?, "
            + "?, ?, ?, ?, "
            + "?, ?, ?, ?, "
            + "?, ?, ?, ?, "
            + "?, ?, ?, ?, "
            + "?, ?, ?, "
            + "?, ?, ?) "
            + "ON CONFLICT (txn_id) DO UPDATE "
            + "SET cpu_usage_percent_avg = ?, cpu_usage_percent_sum = ?, cpu_usage_percent_skew = ?, "
            + "read_bytes_avg = ?, read_bytes_max = ?, read_bytes_skew = ?, read_bytes_sum = ?, "
            + "write_bytes_avg = ?, write_bytes_max = ?, write_bytes_skew = ?, write_bytes_sum = ?, "
            + "mem_avg = ?, mem_max = ?, mem_skew = ?, mem_sum = ?, "
            + "vmem_avg = ?, vmem_max = ?, vmem_skew = ?,"
            + "vmem_sum = ?, last_update = ?, cpu_usage_total = ?, read_bytes_total = ?, write_bytes_total = ?, "
            + "cpu_usage_per_proc_percent = ? "
            + "WHERE CASE WHEN cluster_txn_metric.last_update IS NULL THEN TRUE ELSE cluster_txn_metric.last_update < ? END";
    /**
     * Position-for-position SQL types of the 50 parameters. The first 25 follow the insert column
     * order. The SET part differs: last_update comes before the three totals. Any reordering must
     * change the query, this array and the argument arrays together.
     */
    private static final int[] INSERT_CLUSTER_SYSTEM_METRICS_QUERY_TYPES = new int[]{
            Types.DOUBLE, Types.DOUBLE, Types.DOUBLE,
            Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT,
            Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT,
            Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT,
            Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT,
            Types.BIGINT, Types.BIGINT, Types.BIGINT,
            Types.TIMESTAMP, Types.BIGINT, Types.DOUBLE,
            Types.DOUBLE, Types.DOUBLE, Types.DOUBLE,
            Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT,
            Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT,
            Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT,
            Types.DOUBLE, Types.BIGINT, Types.DOUBLE,
            Types.BIGINT, Types.TIMESTAMP, Types.BIGINT, Types.BIGINT, Types.BIGINT,
            Types.DOUBLE, Types.TIMESTAMP
    };
    /**
     * Takes 19 parameters: 10 for VALUES, 8 for SET and the bucket time for the guard. The
     * conflict key (txn_id, seg_id) means a unique index on those columns exists, so each
     * transaction has at most one row per segment.
     */
    private static final String INSERT_SEGMENT_SYSTEM_METRICS_QUERY = "INSERT INTO adcc.segment_txn_metric ("
            + "cpu_usage_percent, read_bytes, write_bytes, "
            + "mem, vmem, hostname, last_update, txn_id, seg_id, cpu_usage_per_proc_percent) "
            + "VALUES ("
            + "?, ?, ?, "
            + "?, ?, ?, ?, "
            + "?, ?, ?) "
            + "ON CONFLICT (txn_id, seg_id) DO UPDATE "
            + "SET cpu_usage_percent = ?, read_bytes = ?, write_bytes = ?, "
            + "mem = ?, vmem = ?, hostname = ?, last_update = ?, cpu_usage_per_proc_percent = ? "
            + "WHERE CASE WHEN segment_txn_metric.last_update IS NULL THEN TRUE ELSE segment_txn_metric.last_update < ? END";
    /**
     * SQL types of the 19 segment parameters, in the same order as the argument array built in
     * saveSegmentSystemMetrics.
     */
    private static final int[] INSERT_SEGMENT_SYSTEM_METRICS_QUERY_TYPES = new int[]{
            Types.DOUBLE, Types.BIGINT, Types.BIGINT,
            Types.BIGINT, Types.BIGINT, Types.VARCHAR, Types.TIMESTAMP,
            Types.BIGINT, Types.INTEGER, Types.DOUBLE,
            Types.DOUBLE, Types.BIGINT, Types.BIGINT,
            Types.BIGINT, Types.BIGINT, Types.VARCHAR, Types.TIMESTAMP,
            Types.DOUBLE, Types.TIMESTAMP};

    private final JdbcTemplate jdbcTemplate;

    /**
     * Minimum duration as interval text; for example, a configured 30 becomes "30 sec", which
     * PostgreSQL's ::interval cast reads as thirty seconds.
     */
    private final String minQueryDurationParam;

    /**
     * Binds the JdbcTemplate qualified as the Postgres one, and formats the duration parameter
     * once at construction.
     */
    public TransactionSystemMetricsDao(@Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate,
                                       SystemMetricsJobProperties jobProperties) {
        this.jdbcTemplate = jdbcTemplate;
        this.minQueryDurationParam = jobProperties.getMinQueryDurationSec() + " sec";
    }

    /**
     * The first bind value is the current time read from the shared system clock. Open
     * transactions are aged against that time rather than the database clock. For a transaction
     * without a cluster metric row, getLong turns the NULL totals into 0 and last_update maps to
     * null.
     */
    @Override
    public Collection<TransactionClusterSystemMetricsEntity> getClusterMetricForUpsert(Timestamp firstBucketTime,
                                                                                       Timestamp lastBucketTime) {
        return jdbcTemplate.query(CLUSTER_QUERY,
                new Object[]{LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK), minQueryDurationParam, firstBucketTime, lastBucketTime, minQueryDurationParam},
                CLUSTER_QUERY_TYPES,
                (rs, i) -> new TransactionClusterSystemMetricsEntity(
                        rs.getLong("txn_id"),
                        rs.getInt("cluster"),
                        rs.getInt("session_id"),
                        rs.getTimestamp("start_time"),
                        rs.getTimestamp("end_time"),
                        rs.getTimestamp("last_update"),
                        new SystemTotalMetricEntity(
                                rs.getLong("cpu_usage_total"),
                                rs.getLong("read_bytes_total"),
                                rs.getLong("write_bytes_total")
                        )
                ));
    }

    /**
     * Builds segment entities in two steps: select qualifying transactions, then fetch the segment
     * timestamps already stored for them. Any transaction with no stored segments gets an empty
     * map. The result is an unmodifiable set, so entities that are equal collapse into one.
     */
    @Override
    public Collection<TransactionSegmentSystemMetricsEntity> getSegmentMetricForUpsert(Timestamp firstBucketTime,
                                                                                       Timestamp lastBucketTime) {
        Collection<TransactionSystemMetricsEntity> transactions = getTransactions(firstBucketTime, lastBucketTime);
        // Returning early keeps getSegments from building an IN () clause with no ids, which
        // PostgreSQL rejects.
        if (transactions.isEmpty()) {
            return List.of();
        }

        Map<Long, Map<Integer, Timestamp>> segments = getSegments(transactions);

        return transactions.stream()
                .map(transaction -> new TransactionSegmentSystemMetricsEntity(
                        transaction,
                        segments.getOrDefault(transaction.getId(), Map.of())
                ))
                .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Does nothing for an empty collection. The annotation passes the upsert SQL text as the
     * monitored operation's label.
     */
    @Override
    @LongRunningOperationMonitoring(operation = INSERT_CLUSTER_SYSTEM_METRICS_QUERY)
    public void saveClusterSystemMetrics(Collection<SystemMetricsClusterDaoDto> dtoCollection) {
        if (!dtoCollection.isEmpty()) {
            // Builds one 50-value array per dto. The first 25 values feed VALUES, the next 24
            // repeat the metrics for SET with last_update ahead of the totals, and the last value
            // is the bucket time for the guard. Example: stored last_update 10:05 and incoming
            // bucket 10:05 gives a false guard, so the row is kept and counted as 0.
            List<Object[]> args = dtoCollection.stream()
                    .map(dto -> new Object[]{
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
                    })
                    .collect(Collectors.toUnmodifiableList());

            // One batch sends every dto's upsert; the row counts it returns are checked inside
            // save.
            save(INSERT_CLUSTER_SYSTEM_METRICS_QUERY, args, INSERT_CLUSTER_SYSTEM_METRICS_QUERY_TYPES);

        }
    }

    /**
     * Same pattern as the cluster save, with 19 values per dto. The read_bytes and write_bytes
     * columns receive the dto's per-second rates, not raw byte counts.
     */
    @Override
    @LongRunningOperationMonitoring(operation = INSERT_SEGMENT_SYSTEM_METRICS_QUERY)
    public void saveSegmentSystemMetrics(Collection<SystemMetricsSegmentDaoDto> dtoCollection) {
        if (!dtoCollection.isEmpty()) {
            // The first ten values fill VALUES, ending with txn_id, seg_id and the per-process
            // CPU. The next eight repeat the metrics for SET, and the final bucket time drives the
            // guard.
            List<Object[]> args = dtoCollection.stream()
                    .map(dto -> new Object[]{
                            dto.getSegmentSystemMetricEntity().getCpuUsagePercent(), dto.getReadBytesPerSecond(),
                            dto.getWriteBytesPerSecond(), dto.getSegmentSystemMetricEntity().getMem(),
                            dto.getSegmentSystemMetricEntity().getVmem(), dto.getSegmentSystemMetricEntity().getHostName(),
                            dto.getLastBucketTime(), dto.getId(), dto.getSegmentSystemMetricEntity().getSegId(),
                            dto.getSegmentSystemMetricEntity().getCpuUsagePercentPerProc(),

                            dto.getSegmentSystemMetricEntity().getCpuUsagePercent(), dto.getReadBytesPerSecond(),
                            dto.getWriteBytesPerSecond(), dto.getSegmentSystemMetricEntity().getMem(),
                            dto.getSegmentSystemMetricEntity().getVmem(), dto.getSegmentSystemMetricEntity().getHostName(),
                            dto.getLastBucketTime(), dto.getSegmentSystemMetricEntity().getCpuUsagePercentPerProc(),
                            dto.getLastBucketTime()
                    })
                    .collect(Collectors.toUnmodifiableList());

            save(INSERT_SEGMENT_SYSTEM_METRICS_QUERY, args, INSERT_SEGMENT_SYSTEM_METRICS_QUERY_TYPES);
        }
    }

    /**
     * Runs the DISTINCT ON query and maps only the transaction columns; the selected last_update
     * is not read here.
     */
    private Collection<TransactionSystemMetricsEntity> getTransactions(Timestamp firstBucketTime, Timestamp lastBucketTime) {
        return jdbcTemplate.query(SEGMENT_QUERY,
                new Object[]{LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK), minQueryDurationParam, firstBucketTime, lastBucketTime, minQueryDurationParam},
                SEGMENT_QUERY_TYPES,
                (rs, i) -> new TransactionSystemMetricsEntity(
                        rs.getLong("txn_id"),
                        rs.getInt("cluster"),
                        rs.getInt("session_id"),
                        rs.getTimestamp("start_time"),
                        rs.getTimestamp("end_time")
                ));
    }

    /**
     * Returns txn_id, then seg_id, then that segment's stored last_update. Transactions with no
     * segment rows are absent from the outer map, which callers handle with getOrDefault.
     */
    private Map<Long, Map<Integer, Timestamp>> getSegments(Collection<TransactionSystemMetricsEntity> queries) {
        // Joins the numeric ids into the IN list; for example, ids 7 and 9 become "7, 9". The ids
        // are longs, so the text holds only digits, minus signs and separators.
        String queryIds = queries.stream()
                .map(TransactionSystemMetricsEntity::getId)
                .map(String::valueOf)
                .collect(Collectors.joining(", "));

        return jdbcTemplate.query(String.format("SELECT txn_id, seg_id, last_update " +
                "FROM adcc.segment_txn_metric WHERE txn_id IN (%s)", queryIds), rs -> {
            Map<Long, Map<Integer, Timestamp>> result = new HashMap<>();

            while (rs.next()) {
                Map<Integer, Timestamp> segData = result.computeIfAbsent(rs.getLong("txn_id"), p -> new HashMap<>());
                segData.put(rs.getInt("seg_id"), rs.getTimestamp("last_update"));
            }

            return result;
        });
    }

    /**
     * Sends all argument arrays as one JDBC batch with the given SQL types. Errors are logged and
     * not rethrown, so callers carry on whether or not rows were written.
     */
    private void save(String query, List<Object[]> argsList, int[] types) {
        try {
            int[] results = jdbcTemplate.batchUpdate(query, argsList, types);
            // Each array should affect exactly one row, so the counts should sum to the batch
            // size. A row skipped by the last_update guard contributes 0, so this message also
            // appears when the stored data was already as new.
            if (IntStream.of(results).sum() != argsList.size()) {
                log.error("Some queries wasn't saved");
            }
        } catch (Exception e) {
            // Catching every exception keeps a failed batch from escaping to the scheduler job;
            // the stack trace is kept in the log.
            log.error(e.getMessage(), e);
        }
    }

}
