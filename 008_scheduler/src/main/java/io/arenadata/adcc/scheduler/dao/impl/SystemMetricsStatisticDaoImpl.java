/*
 * Writes per-host statistic rows into the ClickHouse host_statistic_s table as one batch and reads
 * the latest datetime stored there, both through the injected ClickhouseHelper.
 */
package io.arenadata.adcc.scheduler.dao.impl;

import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;
import io.arenadata.adcc.scheduler.dao.SystemMetricsStatisticDao;
import io.arenadata.adcc.scheduler.dao.dto.SystemMetricsStatisticHostDaoDto;
import io.arenadata.common.tools.LongRunningOperationMonitoring;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
@Slf4j
public class SystemMetricsStatisticDaoImpl implements SystemMetricsStatisticDao {

    private static final String HOST_STATISTIC =
            "INSERT INTO host_statistic_s (cluster_id, hostname, datetime, total_cpu_usage_percent, total_read_bytes, total_write_bytes, total_vmem) " +
                    "VALUES(?, ?, ?, ?, ?, ?, ?)";
    /**
     * The CASE without ELSE returns NULL on an empty table, so getHostLastDatetime then gives an
     * empty Optional.
     */
    private static final String HOST_LAST_DATE_TIME = "SELECT CASE WHEN count(*) > 0 THEN max(datetime) END FROM host_statistic_s";

    private final ClickhouseHelper clickhouseHelper;

    @Override
    @LongRunningOperationMonitoring(operation = HOST_STATISTIC)
    public void saveHostStatistic(Collection<SystemMetricsStatisticHostDaoDto> dtoCollection) {
        // The callback casts each item back to the DTO and binds parameters 1 to 7 in the column
        // order of HOST_STATISTIC; the datetime goes through setDateTimeUtc and the cpu value is
        // narrowed to float. The returned count is compared with the input size, and a shortfall
        // is only logged, not thrown.
        final int result = clickhouseHelper.batchUpdateWithoutException(
                HOST_STATISTIC,
                dtoCollection,
                (statement, item) -> {
                    SystemMetricsStatisticHostDaoDto dto = (SystemMetricsStatisticHostDaoDto) item;
                    statement.setInt(1, dto.getClusterId());
                    statement.setString(2, dto.getHostname());
                    ClickhouseHelper.setDateTimeUtc(statement, 3, dto.getDatetime());
                    statement.setFloat(4, (float) dto.getCpuUsagePercent());
                    statement.setLong(5, dto.getReadBytes());
                    statement.setLong(6, dto.getWriteBytes());
                    statement.setLong(7, dto.getVmem());
                }
        );
        if (result < dtoCollection.size()) {
            log.error("Some metrics wasn't saved");
        }
    }

    @Override
    public Optional<Timestamp> getHostLastDatetime() {
        return Optional.ofNullable(
                clickhouseHelper.getJdbcTemplate().queryForObject(
                        HOST_LAST_DATE_TIME,
                        Timestamp.class
                )
        );
    }

}
