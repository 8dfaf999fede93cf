/*
 * Reads per-cluster counts of queries in QUEUED, RUNNING or BLOCKED state and of transactions in
 * ACTIVE or BLOCKED state from the adcc schema through the Postgres JdbcTemplate. Each count is
 * returned as a map from cluster id to a map from status to count. save writes count_statistic_s
 * rows in one batch through ClickhouseHelper, one row per DTO carrying a cluster id, a timestamp
 * and five counters. The read methods and save share no state; a caller turns the read maps into
 * DTOs before saving.
 */
package io.arenadata.adcc.scheduler.dao.impl;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.common.enums.dao.TransactionStatus;
import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;
import io.arenadata.adcc.scheduler.dao.CountStatisticDao;
import io.arenadata.adcc.scheduler.dao.dto.CountStatisticDaoDto;
import io.arenadata.common.tools.LongRunningOperationMonitoring;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
public class CountStatisticDaoImpl implements CountStatisticDao {
    /**
     * GROUP BY yields at most one row per (cluster, status) pair. A status with no matching rows
     * is absent from the inner map rather than mapped to zero. The unaliased count(*) column is
     * named "count" in Postgres, which the row reader's getInt("count") relies on.
     */
    private static final String QUERY_STATUS_COUNT =
        "SELECT cluster, status, count(*) FROM adcc.query WHERE status in('QUEUED', 'RUNNING', 'BLOCKED') GROUP BY cluster, status";
    private static final String TRANSACTION_STATUS_COUNT =
        "SELECT cluster, status, count(*) FROM adcc.transaction WHERE status in('ACTIVE', 'BLOCKED') GROUP BY cluster, status";
    private static final String COUNT_STATISTIC =
        "INSERT INTO count_statistic_s (cluster_id, datetime, query_queued_cmd, query_running_cmd,"
        + " query_blocked_cmd, txn_active, txn_blocked) VALUES(?, ?, ?, ?, ?, ?, ?)";

    private final JdbcTemplate jdbcTemplate;
    private final ClickhouseHelper clickhouseHelper;

    public CountStatisticDaoImpl(@Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate,
                                 ClickhouseHelper clickhouseHelper) {
        this.jdbcTemplate = jdbcTemplate;
        this.clickhouseHelper = clickhouseHelper;
    }

    @Override
    public Map<Integer, Map<QueryStatus, Integer>> getQueryStatusCount() {
        return jdbcTemplate.query(QUERY_STATUS_COUNT, rs -> {
            Map<Integer, Map<QueryStatus, Integer>> result = new HashMap<>();
            while (rs.next()) {
                // valueOf needs the stored text to match a QueryStatus constant name exactly; any
                // other value throws IllegalArgumentException and aborts the whole read.
                QueryStatus status = QueryStatus.valueOf(rs.getString("status"));
                int count = rs.getInt("count");
                // The first row for a cluster creates its inner map, and later rows add to it.
                // Because GROUP BY makes (cluster, status) unique, put never overwrites. Example:
                // rows (1, QUEUED, 3), (1, RUNNING, 2), (2, BLOCKED, 1) give {1={QUEUED=3,
                // RUNNING=2}, 2={BLOCKED=1}}.
                result.compute(rs.getInt("cluster"), (cluster, map) ->
                    Optional.ofNullable(map)
                        .map(oldMap -> {
                            oldMap.put(status, count);
                            return oldMap;
                        })
                        .orElseGet(() -> {
                            HashMap<QueryStatus, Integer> newMap = new HashMap<>();
                            newMap.put(status, count);
                            return newMap;
                        })
                );
            }
            // An empty result set yields an empty map, never null.
            return result;
        });
    }

    @Override
    public Map<Integer, Map<TransactionStatus, Integer>> getTransactionStatusCount() {
        // Same grouping as getQueryStatusCount, over transactions in ACTIVE or BLOCKED state, with
        // keys parsed as TransactionStatus.
        return jdbcTemplate.query(TRANSACTION_STATUS_COUNT, rs -> {
            Map<Integer, Map<TransactionStatus, Integer>> result = new HashMap<>();
            while (rs.next()) {
                TransactionStatus status = TransactionStatus.valueOf(rs.getString("status"));
                int count = rs.getInt("count");
                result.compute(rs.getInt("cluster"), (cluster, map) ->
                    Optional.ofNullable(map)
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
        });
    }

    /**
     * The insert SQL itself serves as the operation label for the monitoring annotation.
     */
    @LongRunningOperationMonitoring(operation = COUNT_STATISTIC)
    @Override
    public void save(Collection<CountStatisticDaoDto> dtoCollection) {
        // Returning early on an empty collection means no batch is sent to ClickHouse at all.
        if (dtoCollection.isEmpty()) {
            return;
        }

        clickhouseHelper.batchUpdate(
            COUNT_STATISTIC,
            dtoCollection,
            (ps, dto) -> {
                // Parameter indexes 1 to 7 follow the column order in COUNT_STATISTIC, so
                // reordering the columns there requires renumbering here.
                ps.setInt(1, dto.getClusterId());
                // The timestamp is bound through the helper's static setter instead of a plain
                // setTimestamp on the statement.
                ClickhouseHelper.setDateTimeUtc(ps, 2, dto.getDateTime());
                ps.setInt(3, dto.getQueryQueued());
                ps.setInt(4, dto.getQueryRunning());
                ps.setInt(5, dto.getQueryBlocked());
                ps.setInt(6, dto.getTransactionActive());
                ps.setInt(7, dto.getTransactionBlocked());
            });
    }
}
