/*
 * Writes CountStatisticDaoDto snapshots into count_statistic_s as one JDBC batch through
 * ClickhouseHelper.batchUpdate. The SQL text is also used as the operation name in
 * LongRunningOperationMonitoring.
 */
package io.arenadata.adcc.metricdb.statistic;

import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;
import io.arenadata.common.tools.LongRunningOperationMonitoring;

import java.util.Collection;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
public class StatisticDaoImpl implements StatisticDao {
    /**
     * The column order here fixes the parameter indexes bound in save. This string also labels the
     * monitored operation, so editing the SQL changes that label too.
     */
    private static final String COUNT_STATISTIC_SAVE = """
            INSERT INTO count_statistic_s
            (cluster_id, datetime, query_queued_cmd, query_running_cmd, query_blocked_cmd, txn_active, txn_blocked, wait_event_lock)
            VALUES (?, ?, ?, ?, ?, ?, ?, ?)
            """;

    private final ClickhouseHelper clickhouseHelper;

    public StatisticDaoImpl(ClickhouseHelper clickhouseHelper) {
        this.clickhouseHelper = clickhouseHelper;
    }

    @LongRunningOperationMonitoring(operation = COUNT_STATISTIC_SAVE)
    @Override
    public void save(Collection<CountStatisticDaoDto> dtoCollection) {
        // An empty collection returns before the helper is called, so no empty batch ever reaches
        // it.
        if (dtoCollection.isEmpty()) {
            return;
        }

        // The parameter indexes follow the column order in COUNT_STATISTIC_SAVE.
        clickhouseHelper.batchUpdate(COUNT_STATISTIC_SAVE, dtoCollection, (ps, dto) -> {
            ps.setInt(1, dto.getClusterId());
            // Index 2 is the datetime column, bound with the helper's setDateTimeUtc like every
            // time column in these DAOs.
            ClickhouseHelper.setDateTimeUtc(ps, 2, dto.getDateTime());
            ps.setInt(3, dto.getQueryQueued());
            ps.setInt(4, dto.getQueryRunning());
            ps.setInt(5, dto.getQueryBlocked());
            ps.setInt(6, dto.getTransactionActive());
            ps.setInt(7, dto.getTransactionBlocked());
            ps.setInt(8, dto.getWaitEventLock());
        });
    }
}
