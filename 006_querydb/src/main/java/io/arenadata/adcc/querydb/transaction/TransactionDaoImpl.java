/*
 * Reads rows from the adcc.transaction table with JdbcTemplate and positional parameters, mapping
 * each row to an entity object. Every parameterized query pairs its argument array with an SQL
 * type array of the same length and order, so adding a placeholder means changing both. Status
 * filters bind TransactionStatus values as Types.OTHER and cast them to adcc.txn_status in SQL.
 * Period filters bind text such as "60 SECONDS" and cast it to interval. Status text read back
 * goes through getStatus, except in getTransactionStatusCount.
 */
package io.arenadata.adcc.querydb.transaction;

import io.arenadata.adcc.common.enums.dao.TransactionStatus;
import io.arenadata.adcc.querydb.transaction.export.ExportTransactionDto;
import io.arenadata.adcc.querydb.transaction.export.ExportTransactionEntity;
import io.arenadata.adcc.querydb.util.DaoUtils;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository("queryDbTransactionDaoImpl")
public class TransactionDaoImpl implements TransactionDao {
    /**
     * This is keyset paging on the (end_time, txn_id) pair, with an upper end_time bound. Rows
     * come back ordered by the same pair, so a page's last row becomes the next cursor without
     * losing rows that share an end_time. For example, with cursor (t, 42), a row at t with txn_id
     * 43 is returned but 42 is not. %s receives the database condition from DaoUtils.
     */
    private static final String GET_TRANSACTION_PATTERN =
            "SELECT txn_id, status, pid, start_time, end_time, username, database, resource_group, session_id, " +
                    "cluster, tags " +
                    "FROM adcc.transaction " +
                    "WHERE end_time < ? " +
                    "AND (end_time > ? OR (end_time = ? AND txn_id > ?)) %s " +
                    "ORDER BY end_time ASC, txn_id ASC " +
                    "LIMIT ?";

    /**
     * Matches rows on the five-column composite id with a row-value IN list. %s receives one
     * (?,?,?,?,?) group per requested id.
     */
    private static final String GET_BY_IDS_QUERY =
            "SELECT txn_id, tm_id, session_id, backend_id, lxid, cluster, status, end_time " +
                    "FROM adcc.transaction " +
                    "WHERE (tm_id, session_id, backend_id, lxid, cluster) in (%s)";
    /**
     * Types for one group, in column order: tm_id, session_id, backend_id, lxid, cluster. The set
     * is repeated once per id.
     */
    private static final int[] GET_BY_IDS_QUERY_TYPES = new int[]{
            Types.INTEGER,
            Types.INTEGER,
            Types.INTEGER,
            Types.INTEGER,
            Types.INTEGER,
    };

    /**
     * Pages through one cluster's ACTIVE or WAITING transactions that started earlier than now
     * minus the interval, oldest first, in batches set by LIMIT and OFFSET.
     */
    private static final String ACTIVE_TRANSACTION_FOR_PERIOD =
            "SELECT  tm_id, session_id, backend_id, lxid, cluster, txn_id, pid " +
                    "FROM adcc.transaction " +
                    "WHERE transaction.status IN (?::adcc.txn_status, ?::adcc.txn_status) " +
                    "AND cluster = ? " +
                    "AND start_time < now() - ?::interval " +
                    "ORDER BY start_time " +
                    "LIMIT ? " +
                    "OFFSET ?";
    /**
     * Types in placeholder order: two statuses, cluster, interval text, limit, offset.
     */
    private static final int[] ACTIVE_TRANSACTION_FOR_PERIOD_TYPES = new int[]{
            Types.OTHER,
            Types.OTHER,
            Types.INTEGER,
            Types.OTHER,
            Types.INTEGER,
            Types.INTEGER,
    };

    /**
     * Counts, per cluster, the ACTIVE or WAITING transactions that started earlier than now minus
     * the interval.
     */
    private static final String CLUSTER_IDS_TRANSACTIONS_COUNT_BY_PERIOD_QUERY =
            "SELECT cluster, count(*) AS count " +
                    "FROM adcc.transaction " +
                    "WHERE transaction.status IN (?::adcc.txn_status, ?::adcc.txn_status)" +
                    "  AND start_time < now() - ?::interval " +
                    "GROUP BY cluster";
    /**
     * The two status values and the interval text, all bound as OTHER.
     */
    private static final int[] CLUSTER_IDS_TRANSACTIONS_COUNT_BY_PERIOD_QUERY_TYPES = new int[]{
            Types.OTHER,
            Types.OTHER,
            Types.OTHER,
    };

    /**
     * Uses literal statuses and has no placeholders, so it runs through the overload that takes no
     * arguments.
     */
    private static final String TRANSACTION_STATUS_COUNT =
            "SELECT cluster, status, count(*) " +
                    "FROM adcc.transaction " +
                    "WHERE status in('ACTIVE', 'WAITING') " +
                    "GROUP BY cluster, status";

    /**
     * Returns every ACTIVE or WAITING transaction of one cluster, with no age limit and no paging.
     */
    private static final String ACTIVE_TRANSACTION = "SELECT txn_id, tm_id, session_id, backend_id, lxid, " +
            "cluster, status, start_time " +
            "FROM adcc.transaction " +
            "WHERE transaction.status IN (?::adcc.txn_status, ?::adcc.txn_status) AND cluster = ?";
    private static final int[] ACTIVE_TRANSACTION_TYPES = new int[]{
            Types.OTHER,
            Types.OTHER,
            Types.INTEGER,
    };

    private final JdbcTemplate jdbcTemplate;

    /**
     * Takes the JdbcTemplate bean qualified as postgresJdbcTemplate. The :: casts in the queries
     * are PostgreSQL syntax.
     */
    public TransactionDaoImpl(@Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public Collection<ExportTransactionEntity> get(ExportTransactionDto dto,
                                                   Map<Integer, Collection<String>> clusterDatabasesMap,
                                                   int limit,
                                                   int intervalDays,
                                                   int delayMin) {
        // With no clusters or databases to filter on, no query is run at all.
        if (clusterDatabasesMap.isEmpty()) {
            return List.of();
        }

        // The database condition is formatted into the SQL, while its values are bound separately.
        // The condition text, its arguments and its types must therefore all come from the same
        // map to line up.
        final String query = String.format(
                GET_TRANSACTION_PATTERN,
                DaoUtils.getExportDatabaseCondition(clusterDatabasesMap)
        );
        // The lower bound comes from the last exported end time and intervalDays. It is bound
        // twice: once for end_time > ? and once for end_time = ?.
        Timestamp minDatetime = DaoUtils.getExportMinDatetime(dto.getLastEndTime(), intervalDays);
        // Matches the first four placeholders: the upper bound derived from delayMin, the lower
        // bound for the strict comparison, the lower bound for the tie, and the last exported txn
        // id.
        final Object[] baseArgs = new Object[]{
                DaoUtils.getExportMaxEndTime(delayMin),
                minDatetime,
                minDatetime,
                dto.getLastTxnId(),
        };
        // Arguments are laid out as the four base values, then the database condition values, then
        // limit for the trailing LIMIT ?. A condition with 3 values gives 4 + 3 + 1 = 8 arguments.
        final Object[] args = ArrayUtils.add(
                ArrayUtils.addAll(
                        baseArgs,
                        DaoUtils.getExportDatabaseConditionArgs(clusterDatabasesMap)
                ),
                limit
        );
        // Built in the same three segments as args, so each type sits at its argument's index:
        // TIMESTAMP three times, BIGINT for the txn id, the condition types, then INTEGER for
        // limit.
        final int[] queryTypes = ArrayUtils.add(
                ArrayUtils.addAll(new int[]{
                                Types.TIMESTAMP,
                                Types.TIMESTAMP,
                                Types.TIMESTAMP,
                                Types.BIGINT
                        },
                        DaoUtils.getExportDatabaseConditionQueryTypes(clusterDatabasesMap)
                ),
                Types.INTEGER
        );

        // Status stays raw text in the export entity instead of being parsed into
        // TransactionStatus.
        return jdbcTemplate.query(
                query,
                args,
                queryTypes,
                (resultSet, i) -> new ExportTransactionEntity(
                        resultSet.getLong("txn_id"),
                        resultSet.getString("status"),
                        resultSet.getInt("pid"),
                        resultSet.getTimestamp("start_time"),
                        resultSet.getTimestamp("end_time"),
                        resultSet.getString("username"),
                        resultSet.getString("database"),
                        resultSet.getString("resource_group"),
                        resultSet.getInt("session_id"),
                        resultSet.getInt("cluster"),
                        resultSet.getString("tags")
                )
        );
    }

    @Override
    public Collection<TransactionEntity> get(Collection<TransactionIdsDaoDto> ids) {
        // Returning early avoids formatting an empty IN list into the SQL.
        if (ids.isEmpty()) {
            return List.of();
        }

        // One placeholder group per id: two ids give "(?,?,?,?,?), (?,?,?,?,?)".
        String params = ids.stream()
                .map(dto -> "(?,?,?,?,?)")
                .collect(Collectors.joining(", "));
        // Flattens the ids in the same field order as the tuple columns, so two ids give ten
        // arguments.
        Object[] args = ids.stream()
                .flatMap(entry -> Stream.of(entry.getTmId(), entry.getSessionId(), entry.getBackendId(),
                        entry.getLxId(), entry.getCluster()))
                .toArray();
        // Repeats the five INTEGER types per id, so the types array stays as long as args.
        int[] types = ids.stream()
                .flatMapToInt(entry -> Arrays.stream(GET_BY_IDS_QUERY_TYPES))
                .toArray();
        final String transactionQuery = String.format(GET_BY_IDS_QUERY, params);

        return jdbcTemplate.query(
                transactionQuery,
                args,
                types,
                (rs, i) -> new TransactionEntity(
                        rs.getLong("txn_id"),
                        rs.getInt("tm_id"),
                        rs.getInt("session_id"),
                        rs.getInt("backend_id"),
                        rs.getInt("lxid"),
                        rs.getInt("cluster"),
                        getStatus(rs.getString("status")),
                        rs.getTimestamp("end_time")
                )
        );
    }

    @Override
    public Collection<TransactionIdsEntity> getActiveForPeriod(int periodInSeconds, int clusterId, int batchSize, int offset) {
        // For periodInSeconds 300, the interval is bound as "300 SECONDS" and cast in SQL.
        // batchSize and offset fill LIMIT and OFFSET.
        return jdbcTemplate.query(
                ACTIVE_TRANSACTION_FOR_PERIOD,
                new Object[]{
                        TransactionStatus.ACTIVE,
                        TransactionStatus.WAITING,
                        clusterId,
                        periodInSeconds + " SECONDS",
                        batchSize,
                        offset,
                },
                ACTIVE_TRANSACTION_FOR_PERIOD_TYPES,
                (rs, i) -> new TransactionIdsEntity(
                        rs.getInt("tm_id"),
                        rs.getInt("session_id"),
                        rs.getInt("backend_id"),
                        rs.getInt("lxid"),
                        rs.getInt("cluster"),
                        rs.getLong("txn_id"),
                        rs.getInt("pid")
                )
        );
    }

    @Override
    public Map<Integer, Long> getClusterCountMap(int periodInSeconds) {
        // Clusters with no matching transactions are absent from the map rather than mapped to
        // zero.
        Map<Integer, Long> result = new HashMap<>();
        // The RowCallbackHandler cast selects the per-row overload. Each row puts one cluster's
        // count, and GROUP BY cluster keeps the keys unique.
        jdbcTemplate.query(
                CLUSTER_IDS_TRANSACTIONS_COUNT_BY_PERIOD_QUERY,
                new Object[]{
                        TransactionStatus.ACTIVE,
                        TransactionStatus.WAITING,
                        periodInSeconds + " SECONDS",
                },
                CLUSTER_IDS_TRANSACTIONS_COUNT_BY_PERIOD_QUERY_TYPES,
                (RowCallbackHandler) rs -> result.put(rs.getInt("cluster"), rs.getLong("count"))
        );
        return result;
    }

    @Override
    public Map<Integer, Map<TransactionStatus, Integer>> getTransactionStatusCount() {
        return jdbcTemplate.query(
                TRANSACTION_STATUS_COUNT,
                rs -> {
                    // Builds a map from cluster to (status to count), iterating the result set
                    // itself in the ResultSetExtractor form.
                    Map<Integer, Map<TransactionStatus, Integer>> result = new HashMap<>();
                    while (rs.next()) {
                        // Unlike getStatus, text that matches no constant makes valueOf throw here
                        // instead of becoming UNKNOWN.
                        TransactionStatus status = TransactionStatus.valueOf(rs.getString("status"));
                        int count = rs.getInt("count");
                        // Adds the status to the cluster's existing inner map, or creates a new
                        // one. Rows (1, ACTIVE, 4) and (1, WAITING, 2) give {1={ACTIVE=4,
                        // WAITING=2}}.
                        result.compute(
                                rs.getInt("cluster"),
                                (cluster, map) -> Optional.ofNullable(map)
                                        .map(oldMap -> {
                                            oldMap.put(status, count);
                                            return oldMap;
                                        })
                                        .orElseGet(() -> {
                                            HashMap<TransactionStatus, Integer> newMap = new HashMap<>();
                                            newMap.put(status, count);
                                            return newMap;
                                        })
                        );
                    }
                    return result;
                }
        );
    }

    @Override
    public Collection<TransactionWaitEventEntity> getActive(int clusterId) {
        // Cluster and session id are combined into a TransactionKey. The query has no ORDER BY, so
        // rows come back in no set order.
        return jdbcTemplate.query(
                ACTIVE_TRANSACTION,
                new Object[]{
                        TransactionStatus.ACTIVE,
                        TransactionStatus.WAITING,
                        clusterId
                },
                ACTIVE_TRANSACTION_TYPES,
                (rs, i) -> new TransactionWaitEventEntity(
                        rs.getLong("txn_id"), rs.getInt("tm_id"),
                        rs.getInt("backend_id"), rs.getInt("lxid"),
                        new TransactionKey(rs.getInt("cluster"), rs.getInt("session_id")),
                        getStatus(rs.getString("status")),
                        rs.getTimestamp("start_time")
                )
        );
    }

    /**
     * Parses status text into TransactionStatus. Any failure, including null text, is logged and
     * returns UNKNOWN, so one bad row does not fail the whole query.
     */
    private TransactionStatus getStatus(String status) {
        try {
            return TransactionStatus.valueOf(status);
        } catch (Exception e) {
            log.error("Can't recognize status: {}", status);
            return TransactionStatus.UNKNOWN;
        }
    }
}
