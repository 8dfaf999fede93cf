/*
 * Reads rows of the adcc.transaction table through a Postgres JdbcTemplate for the scheduler. It
 * serves keyset-paged export reads ordered by end_time then txn_id, lookups by composite identity
 * tuples, offset-paged lists of long-running active transactions in one cluster, and per-cluster
 * counts of those transactions. Each query pairs positional arguments with a parallel array of SQL
 * types, so both arrays must match the placeholders in count and order. Empty inputs to the two
 * get methods return an empty list without querying.
 */
package io.arenadata.adcc.scheduler.dao.impl;

import io.arenadata.adcc.common.enums.dao.TransactionStatus;
import io.arenadata.adcc.scheduler.dao.TransactionDao;
import io.arenadata.adcc.scheduler.dao.dto.TransactionIdsDaoDto;
import io.arenadata.adcc.scheduler.dao.entity.TransactionEntity;
import io.arenadata.adcc.scheduler.dao.entity.TransactionIdsEntity;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportTransactionEntity;
import io.arenadata.adcc.scheduler.service.dto.export.ExportTransactionDto;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class TransactionDaoImpl implements TransactionDao {
    private static final Logger log = LoggerFactory.getLogger(TransactionDaoImpl.class);

    /**
     * The %s slot receives the database filter from DaoUtils, whose placeholders sit between the
     * txn_id and LIMIT arguments. Paging resumes strictly after the (minDatetime, lastTxnId) pair:
     * with (10:00, 42), rows (10:00, 43) and (10:01, 1) qualify but (10:00, 42) does not, and the
     * ORDER BY must keep this same key order for pages to neither skip nor repeat rows.
     */
    private static final String GET_TRANSACTION_PATTERN = "SELECT txn_id, status, pid, start_time, " +
            "end_time, username, database, resource_group, session_id, cluster, tags " +
            "FROM adcc.transaction WHERE end_time < ? AND (end_time > ? OR (end_time = ? AND txn_id > ?)) %s ORDER BY end_time ASC, txn_id ASC LIMIT ?";
    /**
     * Row-value IN list: %s gets one "(?,?,?,?,?)" group per requested id, each bound with the
     * five INTEGER types below.
     */
    private static final String GET_BY_IDS_QUERY = "SELECT txn_id, tm_id, session_id, backend_id, lxid, cluster, " +
            "status, end_time FROM adcc.transaction WHERE (tm_id, session_id, backend_id, lxid, cluster) in (%s)";
    private static final int[] GET_BY_IDS_QUERY_TYPES = new int[]{Types.INTEGER, Types.INTEGER, Types.INTEGER,
            Types.INTEGER, Types.INTEGER};
    /**
     * Status and interval are bound as Types.OTHER and cast in SQL to the enum type and to
     * interval; only transactions started longer ago than that interval qualify.
     */
    private static final String ACTIVE_TRANSACTION = "SELECT  tm_id, session_id, backend_id, lxid, cluster, " +
            "txn_id, pid " +
            "FROM adcc.transaction WHERE transaction.status = ?::adcc.txn_status AND cluster = ? AND " +
            "start_time < now() - ?::interval ORDER BY start_time LIMIT ? OFFSET ?";
    private static final int[] ACTIVE_TRANSACTION_TYPES = new int[]{Types.OTHER, Types.INTEGER, Types.OTHER,
            Types.INTEGER, Types.INTEGER};
    private static final String CLUSTER_IDS_TRANSACTIONS_COUNT_BY_PERIOD_QUERY = "SELECT cluster, count(*) as count " +
            "FROM adcc.transaction WHERE transaction.status = ?::adcc.txn_status AND start_time < now() - ?::interval " +
            "GROUP BY cluster";
    private static final int[] CLUSTER_IDS_TRANSACTIONS_COUNT_BY_PERIOD_QUERY_TYPES = new int[]{Types.OTHER, Types.OTHER};

    private final JdbcTemplate jdbcTemplate;

    public TransactionDaoImpl(@Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public Collection<ExportTransactionEntity> get(ExportTransactionDto dto,
                                                   Map<Integer, Collection<String>> clusterDatabasesMap,
                                                   int limit,
                                                   int intervalDays,
                                                   int delayMin) {
        // With no clusters there is no database filter to build, so an empty list is returned
        // without querying.
        if (clusterDatabasesMap.isEmpty()) {
            return List.of();
        }

        String query = String.format(GET_TRANSACTION_PATTERN,
                DaoUtils.getExportDatabaseCondition(clusterDatabasesMap));
        Timestamp minDatetime = DaoUtils.getExportMinDatetime(dto.getLastEndTime(), intervalDays);
        // Argument order follows the placeholders: max end time, minDatetime twice (for the > and
        // = comparisons), last txn id, the database filter values, then limit last.
        Object[] args = ArrayUtils.add(ArrayUtils.addAll(new Object[]{DaoUtils.getExportMaxEndTime(delayMin),
                minDatetime, minDatetime, dto.getLastTxnId()},
                DaoUtils.getExportDatabaseConditionArgs(clusterDatabasesMap)), limit);
        // Kept one-to-one with args; adding a filter argument without its type would misalign
        // every following binding.
        int[] queryTypes = ArrayUtils.add(ArrayUtils.addAll(new int[]{Types.TIMESTAMP, Types.TIMESTAMP, Types.TIMESTAMP,
                Types.BIGINT}, DaoUtils.getExportDatabaseConditionQueryTypes(clusterDatabasesMap)), Types.INTEGER);
        return jdbcTemplate.query(query, args,
                queryTypes, (resultSet, i) -> new ExportTransactionEntity(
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
                        resultSet.getString("tags")));
    }

    @Override
    public Collection<TransactionEntity> get(Collection<TransactionIdsDaoDto> ids) {
        if (ids.isEmpty()) {
            return List.of();
        }

        // Example: two ids give "(?,?,?,?,?), (?,?,?,?,?)", ten arguments and ten types, all
        // flattened in the same id order.
        final String params = ids.stream()
                .map(dto -> "(?,?,?,?,?)")
                .collect(Collectors.joining(", "));
        final Object[] args = ids.stream()
                .flatMap(entry -> Stream.of(entry.getTmId(),
                        entry.getSessionId(),
                        entry.getBackendId(),
                        entry.getLxId(),
                        entry.getCluster()))
                .toArray();

        final int[] types = ids.stream()
                .flatMapToInt(idsEntry -> Arrays.stream(GET_BY_IDS_QUERY_TYPES))
                .toArray();


        final String transactionQuery = String.format(GET_BY_IDS_QUERY, params);

        return jdbcTemplate.query(transactionQuery,
                args,
                types,
                (rs, i) -> new TransactionEntity(rs.getLong("txn_id"),
                        rs.getInt("tm_id"),
                        rs.getInt("session_id"),
                        rs.getInt("backend_id"),
                        rs.getInt("lxid"),
                        rs.getInt("cluster"),
                        getStatus(rs.getString("status")),
                        rs.getTimestamp("end_time")));
    }

    @Override
    public Collection<TransactionIdsEntity> getActive(int periodInSeconds,
                                                      int clusterId,
                                                      int batchSize,
                                                      int offset) {
        // The period becomes interval text, e.g. 300 gives "300 SECONDS"; rows are ordered by
        // start_time so LIMIT/OFFSET batches step through a stable sequence while the data does
        // not change.
        return jdbcTemplate.query(ACTIVE_TRANSACTION, new Object[]{TransactionStatus.ACTIVE,
                        clusterId, periodInSeconds + " SECONDS", batchSize, offset}, ACTIVE_TRANSACTION_TYPES,
                (rs, i) -> new TransactionIdsEntity(
                        rs.getInt("tm_id"),
                        rs.getInt("session_id"),
                        rs.getInt("backend_id"),
                        rs.getInt("lxid"),
                        rs.getInt("cluster"),
                        rs.getLong("txn_id"),
                        rs.getInt("pid")));
    }

    @Override
    public Map<Integer, Long> getClusterCountMap(int periodInSeconds) {
        // Filled by the row callback below; clusters with no matching rows are absent from the map
        // rather than mapped to zero.
        Map<Integer, Long> result = new HashMap<>();
        jdbcTemplate.query(CLUSTER_IDS_TRANSACTIONS_COUNT_BY_PERIOD_QUERY,
                new Object[]{TransactionStatus.ACTIVE, periodInSeconds + " SECONDS"},
                CLUSTER_IDS_TRANSACTIONS_COUNT_BY_PERIOD_QUERY_TYPES,
                (rs) -> {
                    // The GROUP BY yields one row per cluster, so each key is put once.
                    result.put(rs.getInt("cluster"), rs.getLong("count"));
                });
        return result;
    }

    /**
     * Enum.valueOf throws on both unmatched names and null, and either case is logged and mapped
     * to UNKNOWN.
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
