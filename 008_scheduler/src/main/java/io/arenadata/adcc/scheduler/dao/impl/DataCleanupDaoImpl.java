/*
 * Purges rows older than a cutoff timestamp from the adcc monitoring tables, in id-range batches.
 * The public execute(timestamp, batchSize) runs seven cleanup steps in a fixed order. Five of them
 * go through the generic execute overload, which reads the min and max id of old rows with a
 * lookup query and passes consecutive id ranges to a per-table delete callback. Metric counters
 * are removed with a single timestamp delete. Query groups are removed by a repeated CTE that
 * deletes at most batchSize groups per call.
 */
package io.arenadata.adcc.scheduler.dao.impl;

import com.netflix.discovery.shared.Pair;

import io.arenadata.adcc.scheduler.dao.DataCleanupDao;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.LongStream;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import static java.lang.String.format;

@Repository
public class DataCleanupDaoImpl implements DataCleanupDao {

    private static final String AUDIT_AUTH_GET_MIN_MAX_IDS_QUERY =
            "SELECT min(id), max(id) " +
                    "FROM adcc.audit_auth " +
                    "WHERE time < ?";

    private static final String AUDIT_AUTH_DELETE_AUDIT_ADB_QUERY =
            "DELETE FROM adcc.audit_auth_adb " +
                    "WHERE auth_id BETWEEN ? AND ?";

    private static final String AUDIT_AUTH_DELETE_AUDIT_QUERY =
            "DELETE FROM adcc.audit_auth " +
                    "WHERE id BETWEEN ? AND ?";

    private static final String AUDIT_OPERATION_GET_MIN_MAX_IDS_QUERY =
            "SELECT min(id), max(id) " +
                    "FROM adcc.audit_operation " +
                    "WHERE audit_operation.operation_time < ?";

    private static final String AUDIT_OPERATION_DELETE_AUDIT_QUERY =
            "DELETE FROM adcc.audit_operation " +
                    "WHERE id BETWEEN ? AND ?";

    private static final String JOB_HISTORY_GET_MIN_MAX_IDS_QUERY =
            "SELECT min(id), max(id) " +
                    "FROM adcc.job_history " +
                    "WHERE start_date < ?";

    private static final String JOB_HISTORY_DELETE_METRICS_QUERY =
            "DELETE FROM adcc.job_history " +
                    "WHERE id BETWEEN ? AND ?";

    /**
     * Unlike the other id lookups, the minimum covers the whole query table, while the maximum
     * covers only queries submitted in the three days before the cutoff. If none fall in that
     * window, qmax is NULL and reads as 0, so execute skips the query tables entirely.
     */
    private static final String QUERY_GET_MIN_MAX_IDS_QUERY =  "WITH ts AS (\n" +
            "    SELECT\n" +
            "        (ts_input.ts - INTERVAL '3 days') AS left_border,\n" +
            "        ts_input.ts AS right_border\n" +
            "    FROM (SELECT ?::timestamp AS ts) ts_input\n" +
            "),\n" +
            "mn AS (\n" +
            "    SELECT MIN(queryid) AS qmin FROM adcc.query\n" +
            "),\n" +
            "mx AS (\n" +
            "    SELECT MAX(queryid) AS qmax\n" +
            "    FROM adcc.query, ts\n" +
            "    WHERE submitted >= ts.left_border\n" +
            "      AND submitted < ts.right_border\n" +
            ")\n" +
            "SELECT mn.qmin, mx.qmax FROM mn, mx;\n";

    /**
     * Tables cleared by queryid for each range; Set.of gives no fixed iteration order, so the
     * deletes across these tables run in an unspecified order.
     */
    private static final Collection<String> QUERY_METRIC_TABLES = Set.of(
            "query",
            "query_error",
            "node",
            "node_metric",
            "cluster_query_metric",
            "segment_query_metric",
            "cluster_spill_metric");

    /**
     * The %s placeholder is filled with a table name from QUERY_METRIC_TABLES via String.format
     * before the range bounds are bound.
     */
    private static final String QUERY_DELETE_METRICS_QUERY =
            "DELETE FROM adcc.%s " +
                    "WHERE queryid BETWEEN ? AND ?";

    private static final String TRANSACTION_GET_MIN_MAX_IDS_QUERY =
            "SELECT min(txn_id), max(txn_id) " +
                    "FROM adcc.transaction " +
                    "WHERE start_time < ?";

    /**
     * Tables cleared by txn_id for each range; as with QUERY_METRIC_TABLES, their iteration order
     * is unspecified.
     */
    private static final Collection<String> TRANSACTION_DELETE_METRIC_TABLES = Set.of(
            "transaction",
            "cluster_txn_metric",
            "segment_txn_metric");

    private static final String TRANSACTION_DELETE_METRICS_QUERY =
            "DELETE FROM adcc.%s " +
                    "WHERE txn_id BETWEEN ? AND ?";


    private static final String TRANSACTION_COUNT_DELETE_QUERY =
            "DELETE FROM adcc.metric_counters " +
                    "WHERE datetime < ?";

    private static final int[] TRANSACTION_COUNT_DELETE_QUERY_TYPES = {93};

    /**
     * Type array for the single timestamp parameter shared by every min/max lookup query.
     */
    private static final int[] GET_MIN_MAX_IDS_QUERY_TYPES = {93};

    /**
     * Type array for the two range bounds of every BETWEEN delete.
     */
    private static final int[] DELETE_METRICS_QUERY_TYPES = {-5, -5};

    private static final String QUERY_GROUP_COUNT_QUERY =
            "SELECT count(*) FROM adcc.query_group WHERE last_submitted < ?";

    /**
     * Selects up to LIMIT old group ids once, and MATERIALIZED keeps that one set for both
     * deletes. It removes those groups' plan nodes and then the groups, and returns how many
     * groups were deleted so the caller can tell whether more remain.
     */
    private static final String QUERY_GROUP_CLEANUP_QUERY =
            "WITH batch AS MATERIALIZED (\n" +
            "    SELECT group_id\n" +
            "    FROM adcc.query_group\n" +
            "    WHERE last_submitted < ?\n" +
            "    LIMIT ?\n" +
            "),\n" +
            " deleted_nodes AS (\n" +
            "     DELETE FROM adcc.group_plan_node gpn\n" +
            "         USING batch\n" +
            "         WHERE gpn.group_id = batch.group_id\n" +
            " ),\n" +
            " deleted_groups AS (\n" +
            "     DELETE FROM adcc.query_group qg\n" +
            "         USING batch\n" +
            "         WHERE qg.group_id = batch.group_id\n" +
            "         RETURNING 1\n" +
            " )\n" +
            "SELECT count(*) FROM deleted_groups;\n";

    private final JdbcTemplate jdbcTemplate;


    public DataCleanupDaoImpl(@Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public void execute(Timestamp timestamp, int batchSize) {
        // Steps run one after another in list order; an exception from any step propagates out of
        // forEach, and the later steps do not run.
        List.<Runnable>of(
                () -> execute(timestamp,
                        batchSize,
                        JOB_HISTORY_GET_MIN_MAX_IDS_QUERY,
                        GET_MIN_MAX_IDS_QUERY_TYPES,
                        this::deleteJobHistoryMetrics),
                () -> execute(timestamp,
                        batchSize,
                        QUERY_GET_MIN_MAX_IDS_QUERY,
                        GET_MIN_MAX_IDS_QUERY_TYPES,
                        this::deleteQueryMetrics),
                () -> execute(timestamp,
                        batchSize,
                        TRANSACTION_GET_MIN_MAX_IDS_QUERY,
                        GET_MIN_MAX_IDS_QUERY_TYPES,
                        this::deleteTransactionMetrics),
                () -> execute(timestamp,
                        batchSize,
                        AUDIT_AUTH_GET_MIN_MAX_IDS_QUERY,
                        GET_MIN_MAX_IDS_QUERY_TYPES,
                        this::deleteAuditAuthMetrics),
                () -> execute(timestamp,
                        batchSize,
                        AUDIT_OPERATION_GET_MIN_MAX_IDS_QUERY,
                        GET_MIN_MAX_IDS_QUERY_TYPES,
                        this::deleteAuditOperationMetrics),
                () -> deleteTransactionCount(timestamp),
                () -> executeForQueryGroup(timestamp, batchSize))
                .forEach(Runnable::run);
    }

    /**
     * Reads min and max id with the given query, binding only the timestamp, then walks [minId,
     * maxId] in steps of batchSize, calling the consumer once per step with that step's bounds.
     */
    public void execute(Timestamp timestamp,
                        int batchSize,
                        String query,
                        int[] types,
                        BiConsumer<Long, Long> minMaxDeleteConsumer) {
        // When no rows match, min and max are SQL NULL, which getLong reads as 0.
        Pair<Long, Long> pair = jdbcTemplate.queryForObject(query,
                new Object[]{timestamp}, types, (rs, i) -> new Pair<>(rs.getLong(1), rs.getLong(2)));
        var maxId = pair.second();
        // A maxId of 0 means the lookup found nothing, so no delete is issued.
        if (maxId > 0) {
            var minId = pair.first();
            // split the id range [minId, maxId] into consecutive ranges of batchSize ids
            long repeatCount = Objects.equals(maxId, minId) ?
                    1 : (long) Math.ceil((maxId.doubleValue() - minId.doubleValue()) / batchSize);
            // Example: minId 1, maxId 10, batchSize 4 gives ceil(9/4) = 3 passes with ranges 1–5,
            // 5–9 and 9–10. Adjacent ranges share a boundary id under the inclusive BETWEEN, and
            // the last range is clamped to maxId; equal min and max give a single pass.
            LongStream.range(0, repeatCount)
                    .map(i -> minId + i * batchSize)
                    .forEach(min -> {
                        // The upper bound is min + batchSize unless that reaches or passes maxId,
                        // in which case it is maxId itself.
                        long max = Optional.of(min + batchSize)
                                .filter(v -> v < maxId)
                                .orElse(maxId);
                        minMaxDeleteConsumer.accept(min, max);
                    });
        }
    }

    /**
     * Counts old groups up front only to cap the number of passes at ceil(total / batchSize):
     * total 25 with batchSize 10 gives 2 + 1 = 3 passes, and total 0 gives none.
     */
    public void executeForQueryGroup(Timestamp timestamp, int batchSize) {

        var total = jdbcTemplate.queryForObject(QUERY_GROUP_COUNT_QUERY, Long.class, timestamp);
        long repeatCount = (total / batchSize) + ((total % batchSize) == 0 ? 0 : 1);

        for (long i = 0; i < repeatCount; i++) {
            var processed = deleteQueryGroupMetrics(timestamp, batchSize);
            // A pass that deletes fewer than batchSize groups, or returns null, means no full
            // batch remains, so the loop ends before the cap.
            if (processed == null || processed < batchSize) {
                break;
            }
        }
    }

    private void deleteJobHistoryMetrics(long minId, long maxId) {
        jdbcTemplate.update(JOB_HISTORY_DELETE_METRICS_QUERY,
                new Object[]{minId, maxId}, DELETE_METRICS_QUERY_TYPES);
    }

    private void deleteQueryMetrics(long minId, long maxId) {
        // Applies the same id range to each table in QUERY_METRIC_TABLES, one DELETE statement per
        // table.
        QUERY_METRIC_TABLES.forEach(table -> {
            jdbcTemplate.update(format(QUERY_DELETE_METRICS_QUERY, table),
                    new Object[]{minId, maxId}, DELETE_METRICS_QUERY_TYPES);
        });
    }

    private void deleteTransactionMetrics(long minId, long maxId) {
        TRANSACTION_DELETE_METRIC_TABLES.forEach(table -> {
            jdbcTemplate.update(format(TRANSACTION_DELETE_METRICS_QUERY, table),
                    new Object[]{minId, maxId}, DELETE_METRICS_QUERY_TYPES);
        });
    }

    /**
     * Rows in audit_auth_adb keyed by auth_id are removed before the audit_auth rows with the same
     * ids.
     */
    private void deleteAuditAuthMetrics(long minId, long maxId) {
        jdbcTemplate.update(AUDIT_AUTH_DELETE_AUDIT_ADB_QUERY,
                new Object[]{minId, maxId}, DELETE_METRICS_QUERY_TYPES);
        jdbcTemplate.update(AUDIT_AUTH_DELETE_AUDIT_QUERY,
                new Object[]{minId, maxId}, DELETE_METRICS_QUERY_TYPES);
    }

    private void deleteAuditOperationMetrics(long minId, long maxId) {
        jdbcTemplate.update(AUDIT_OPERATION_DELETE_AUDIT_QUERY,
                new Object[]{minId, maxId}, DELETE_METRICS_QUERY_TYPES);
    }

    /**
     * Metric counters are deleted in one statement by datetime, with no batching.
     */
    private void deleteTransactionCount(Timestamp timestamp) {
        jdbcTemplate.update(TRANSACTION_COUNT_DELETE_QUERY, new Object[]{timestamp}, TRANSACTION_COUNT_DELETE_QUERY_TYPES);
    }

    /**
     * One CTE pass: binds the cutoff and the LIMIT, and returns the count of groups deleted in
     * this pass.
     */
    private Long deleteQueryGroupMetrics(Timestamp timestamp, int batchSize) {
       return jdbcTemplate.queryForObject(QUERY_GROUP_CLEANUP_QUERY, Long.class, timestamp, batchSize);
    }
}
