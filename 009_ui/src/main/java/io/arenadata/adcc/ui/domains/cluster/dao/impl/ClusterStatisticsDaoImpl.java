/*
 * Reads ClickHouse time series of cluster-wide and per-host statistics and returns each as a map
 * keyed by Unix-seconds timestamp. Every public method formats a SELECT with the table name from
 * its enum argument and fixed column names. It then binds the cluster id, the host name for host
 * methods, and a seconds range as typed parameters on the JdbcTemplate taken from
 * ClickhouseHelper. Rows are folded into a HashMap: query and transaction counts become DTOs, CPU
 * becomes Double, and memory and byte counters become Long through two shared private helpers. The
 * helper is the only state, and no call order is required.
 */
package io.arenadata.adcc.ui.domains.cluster.dao.impl;

import io.arenadata.adcc.common.enums.statistic.ClusterStatisticTable;
import io.arenadata.adcc.common.enums.statistic.CountStatisticTable;
import io.arenadata.adcc.common.enums.statistic.HostStatisticTable;
import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;
import io.arenadata.adcc.ui.domains.cluster.dao.ClusterStatisticsDao;
import io.arenadata.adcc.ui.domains.cluster.dao.dto.statistic.QueryStatusesStatisticDaoDto;
import io.arenadata.adcc.ui.domains.cluster.dao.dto.statistic.TransactionStatusesStatisticDaoDto;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
@RequiredArgsConstructor
public class ClusterStatisticsDaoImpl implements ClusterStatisticsDao {

    /**
     * Alias given to toUnixTimestamp(datetime); the WHERE clause filters on this alias, so the
     * bound range is compared in whole seconds, and rs.getLong reads the map key by this same
     * name.
     */
    private static final String DATETIME_TABLE_COLUMN_NAME = "datetime_epoch";

    /**
     * Query-count columns, read with getInt, so each value must fit in an int.
     */
    private static final String RUNNING_CMD_TABLE_COLUMN_NAME = "query_running_cmd";
    private static final String QUEUED_CMD_TABLE_COLUMN_NAME = "query_queued_cmd";
    private static final String BLOCKED_CMD_TABLE_COLUMN_NAME = "query_blocked_cmd";

    private static final String ACTIVE_TXN_TABLE_COLUMN_NAME = "txn_active";
    private static final String BLOCKED_TXN_TABLE_COLUMN_NAME = "txn_blocked";

    /**
     * CPU is the only metric read as a double; the other three below are read as longs.
     */
    private static final String CPU_TABLE_COLUMN_NAME = "total_cpu_usage_percent";
    private static final String VMEM_TABLE_COLUMN_NAME = "total_vmem";
    private static final String WRITE_BYTES_TABLE_COLUMN_NAME = "total_write_bytes";
    private static final String READ_BYTES_TABLE_COLUMN_NAME = "total_read_bytes";

    private final ClickhouseHelper clickhouseHelper;

    @Override
    public Map<Long, QueryStatusesStatisticDaoDto> getQueryStatusesStatistic(CountStatisticTable table, int clusterId,
                                                                             long startTimeSeconds, long endTimeSeconds) {
        // Only the table name and column names are spliced into the text; all values go through
        // placeholders. With a table value T this yields "SELECT toUnixTimestamp(datetime) as
        // datetime_epoch, query_running_cmd, query_queued_cmd, query_blocked_cmd FROM T WHERE
        // cluster_id = ? AND datetime_epoch between ? and ? order by datetime". The between range
        // includes both ends, so start 100 and end 160 keep rows at 100 and at 160.
        val sql = String.format("SELECT toUnixTimestamp(datetime) as %s, %s, %s, %s FROM %s " +
                        "WHERE cluster_id = ? AND %s between ? and ? order by datetime",
                DATETIME_TABLE_COLUMN_NAME, RUNNING_CMD_TABLE_COLUMN_NAME, QUEUED_CMD_TABLE_COLUMN_NAME,
                BLOCKED_CMD_TABLE_COLUMN_NAME, table.getValue(), DATETIME_TABLE_COLUMN_NAME);

        // The type array matches the argument array by position: cluster id as INTEGER, then start
        // and end as BIGINT. The lambda is a ResultSetExtractor that consumes the whole result
        // set.
        return clickhouseHelper.getJdbcTemplate().query(sql, new Object[]{clusterId, startTimeSeconds, endTimeSeconds},
                new int[]{Types.INTEGER, Types.BIGINT, Types.BIGINT}, rs -> {
                    val resultMap = new HashMap<Long, QueryStatusesStatisticDaoDto>();
                    while (rs.next()) {
                        // If two rows share a second, the later row overwrites the earlier one.
                        // JDBC getInt returns 0 for a SQL NULL, so missing counts arrive as zeros.
                        resultMap.put(rs.getLong(DATETIME_TABLE_COLUMN_NAME),
                                new QueryStatusesStatisticDaoDto(
                                        rs.getInt(RUNNING_CMD_TABLE_COLUMN_NAME),
                                        rs.getInt(QUEUED_CMD_TABLE_COLUMN_NAME),
                                        rs.getInt(BLOCKED_CMD_TABLE_COLUMN_NAME)));
                    }
                    // No matching rows gives an empty map, not null. HashMap iteration order does
                    // not follow the query's datetime ordering.
                    return resultMap;
                });
    }

    @Override
    public Map<Long, TransactionStatusesStatisticDaoDto> getTransactionStatusesStatistic(
            CountStatisticTable table, int clusterId, long startTimeSeconds, long endTimeSeconds) {
        // Same shape as the query-status query, selecting the active and blocked transaction
        // columns.
        val sql = String.format("SELECT toUnixTimestamp(datetime) as %s, %s, %s FROM %s " +
                        "WHERE cluster_id = ? AND %s between ? and ? order by datetime",
                DATETIME_TABLE_COLUMN_NAME, ACTIVE_TXN_TABLE_COLUMN_NAME, BLOCKED_TXN_TABLE_COLUMN_NAME,
                table.getValue(), DATETIME_TABLE_COLUMN_NAME);

        return clickhouseHelper.getJdbcTemplate().query(sql, new Object[]{clusterId, startTimeSeconds, endTimeSeconds},
                new int[]{Types.INTEGER, Types.BIGINT, Types.BIGINT}, rs -> {
                    val resultMap = new HashMap<Long, TransactionStatusesStatisticDaoDto>();
                    while (rs.next()) {
                        resultMap.put(rs.getLong(DATETIME_TABLE_COLUMN_NAME),
                                new TransactionStatusesStatisticDaoDto(
                                        rs.getInt(ACTIVE_TXN_TABLE_COLUMN_NAME),
                                        rs.getInt(BLOCKED_TXN_TABLE_COLUMN_NAME)));
                    }
                    return resultMap;
                });
    }

    @Override
    public Map<Long, Double> getCpuStatistic(ClusterStatisticTable table, int clusterId, long startTimeSeconds, long endTimeSeconds) {
        // CPU keeps its own extractor because it reads a double, so it cannot use the Long helper.
        val sql = String.format("SELECT toUnixTimestamp(datetime) as %s, %s FROM %s " +
                        "WHERE cluster_id = ? AND %s between ? and ? order by datetime",
                DATETIME_TABLE_COLUMN_NAME, CPU_TABLE_COLUMN_NAME,
                table.getValue(), DATETIME_TABLE_COLUMN_NAME);

        return clickhouseHelper.getJdbcTemplate().query(sql, new Object[]{clusterId, startTimeSeconds, endTimeSeconds},
                new int[]{Types.INTEGER, Types.BIGINT, Types.BIGINT}, rs -> {
                    val resultMap = new HashMap<Long, Double>();
                    while (rs.next()) {
                        // getDouble returns 0.0 for a SQL NULL.
                        resultMap.put(rs.getLong(DATETIME_TABLE_COLUMN_NAME), rs.getDouble(CPU_TABLE_COLUMN_NAME));
                    }
                    return resultMap;
                });
    }

    @Override
    public Map<Long, Long> getVmemStatistic(ClusterStatisticTable table, int clusterId, long startTimeSeconds, long endTimeSeconds) {
        // The column constant passed to the helper must be the one named in this SELECT; otherwise
        // the helper asks the result set for a column that is absent.
        val sql = String.format("SELECT toUnixTimestamp(datetime) as %s, %s FROM %s " +
                        "WHERE cluster_id = ? AND %s between ? and ? order by datetime",
                DATETIME_TABLE_COLUMN_NAME, VMEM_TABLE_COLUMN_NAME,
                table.getValue(), DATETIME_TABLE_COLUMN_NAME);

        return getClusterLongStatisticMap(clusterId, startTimeSeconds, endTimeSeconds, sql, VMEM_TABLE_COLUMN_NAME);
    }

    @Override
    public Map<Long, Long> getReadStatistic(ClusterStatisticTable table, int clusterId, long startTimeSeconds, long endTimeSeconds) {
        val sql = String.format("SELECT toUnixTimestamp(datetime) as %s, %s FROM %s " +
                        "WHERE cluster_id = ? AND %s between ? and ? order by datetime",
                DATETIME_TABLE_COLUMN_NAME, READ_BYTES_TABLE_COLUMN_NAME,
                table.getValue(), DATETIME_TABLE_COLUMN_NAME);
        return getClusterLongStatisticMap(clusterId, startTimeSeconds, endTimeSeconds, sql, READ_BYTES_TABLE_COLUMN_NAME);
    }

    @Override
    public Map<Long, Long> getWriteStatistic(ClusterStatisticTable table, int clusterId, long startTimeSeconds, long endTimeSeconds) {
        val sql = String.format("SELECT toUnixTimestamp(datetime) as %s, %s FROM %s " +
                        "WHERE cluster_id = ? AND %s between ? and ? order by datetime",
                DATETIME_TABLE_COLUMN_NAME, WRITE_BYTES_TABLE_COLUMN_NAME,
                table.getValue(), DATETIME_TABLE_COLUMN_NAME);
        return getClusterLongStatisticMap(clusterId, startTimeSeconds, endTimeSeconds, sql, WRITE_BYTES_TABLE_COLUMN_NAME);
    }

    @Override
    public Map<Long, Double> getHostCpuStatistic(HostStatisticTable table, int clusterId, String hostName, long startTimeSeconds, long endTimeSeconds) {
        // The hostname placeholder is second, so the bound values run cluster id, host name,
        // start, end.
        val sql = String.format("SELECT toUnixTimestamp(datetime) as %s, %s FROM %s " +
                        "WHERE cluster_id = ? AND hostname = ? AND %s between ? and ? order by datetime",
                DATETIME_TABLE_COLUMN_NAME, CPU_TABLE_COLUMN_NAME,
                table.getValue(), DATETIME_TABLE_COLUMN_NAME);

        // The VARCHAR type in second position matches the host name. Without it the remaining
        // types would shift against their values.
        return clickhouseHelper.getJdbcTemplate().query(sql,
                new Object[]{clusterId, hostName, startTimeSeconds, endTimeSeconds},
                new int[]{Types.INTEGER, Types.VARCHAR, Types.BIGINT, Types.BIGINT}, rs -> {
                    val resultMap = new HashMap<Long, Double>();
                    while (rs.next()) {
                        resultMap.put(rs.getLong(DATETIME_TABLE_COLUMN_NAME), rs.getDouble(CPU_TABLE_COLUMN_NAME));
                    }
                    return resultMap;
                });
    }

    /**
     * Host variants of memory, read and write share getHostLongStatisticMap, which expects exactly
     * the four placeholders built here.
     */
    @Override
    public Map<Long, Long> getHostVmemStatistic(HostStatisticTable table, int clusterId, String hostName, long startTimeSeconds, long endTimeSeconds) {
        val sql = String.format("SELECT toUnixTimestamp(datetime) as %s, %s FROM %s " +
                        "WHERE cluster_id = ? AND hostname = ? AND %s between ? and ? order by datetime",
                DATETIME_TABLE_COLUMN_NAME, VMEM_TABLE_COLUMN_NAME,
                table.getValue(), DATETIME_TABLE_COLUMN_NAME);
        return getHostLongStatisticMap(clusterId, hostName, startTimeSeconds, endTimeSeconds, sql, VMEM_TABLE_COLUMN_NAME);
    }

    @Override
    public Map<Long, Long> getHostReadStatistic(HostStatisticTable table, int clusterId, String hostName, long startTimeSeconds, long endTimeSeconds) {
        val sql = String.format("SELECT toUnixTimestamp(datetime) as %s, %s FROM %s " +
                        "WHERE cluster_id = ? AND hostname = ? AND %s between ? and ? order by datetime",
                DATETIME_TABLE_COLUMN_NAME, READ_BYTES_TABLE_COLUMN_NAME,
                table.getValue(), DATETIME_TABLE_COLUMN_NAME);
        return getHostLongStatisticMap(clusterId, hostName, startTimeSeconds, endTimeSeconds, sql, READ_BYTES_TABLE_COLUMN_NAME);
    }

    @Override
    public Map<Long, Long> getHostWriteStatistic(HostStatisticTable table, int clusterId, String hostName, long startTimeSeconds, long endTimeSeconds) {
        val sql = String.format("SELECT toUnixTimestamp(datetime) as %s, %s FROM %s " +
                        "WHERE cluster_id = ? AND hostname = ? AND %s between ? and ? order by datetime",
                DATETIME_TABLE_COLUMN_NAME, WRITE_BYTES_TABLE_COLUMN_NAME,
                table.getValue(), DATETIME_TABLE_COLUMN_NAME);
        return getHostLongStatisticMap(clusterId, hostName, startTimeSeconds, endTimeSeconds, sql, WRITE_BYTES_TABLE_COLUMN_NAME);
    }

    /**
     * Shared by the cluster memory, read and write methods. The sql must hold exactly three
     * placeholders in the order cluster id, start, end, and must select datetime_epoch and
     * targetColumnName.
     */
    private Map<Long, Long> getClusterLongStatisticMap(int clusterId, long startTimeSeconds, long endTimeSeconds, String sql, String targetColumnName) {
        return clickhouseHelper.getJdbcTemplate().query(sql, new Object[]{clusterId, startTimeSeconds, endTimeSeconds},
                new int[]{Types.INTEGER, Types.BIGINT, Types.BIGINT}, rs -> {
                    val resultMap = new HashMap<Long, Long>();
                    while (rs.next()) {
                        // For example, rows (1700000000, 512) and (1700000060, 640) produce
                        // {1700000000=512, 1700000060=640}. A NULL value reads as 0L, and a
                        // repeated second keeps the last row read.
                        resultMap.put(rs.getLong(DATETIME_TABLE_COLUMN_NAME), rs.getLong(targetColumnName));
                    }
                    return resultMap;
                });
    }

    /**
     * Host counterpart of the helper above. The sql must hold four placeholders: cluster id, host
     * name, start, end.
     */
    private Map<Long, Long> getHostLongStatisticMap(int clusterId, String hostName, long startTimeSeconds, long endTimeSeconds, String sql, String targetColumnName) {
        return clickhouseHelper.getJdbcTemplate().query(sql,
                new Object[]{clusterId, hostName, startTimeSeconds, endTimeSeconds},
                new int[]{Types.INTEGER, Types.VARCHAR, Types.BIGINT, Types.BIGINT}, rs -> {
                    val resultMap = new HashMap<Long, Long>();
                    while (rs.next()) {
                        resultMap.put(rs.getLong(DATETIME_TABLE_COLUMN_NAME), rs.getLong(targetColumnName));
                    }
                    return resultMap;
                });
    }
}
