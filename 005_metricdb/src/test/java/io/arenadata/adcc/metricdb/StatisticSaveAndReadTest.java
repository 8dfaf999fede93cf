/*
 * Checks the metricdb statistic DAOs against a real ClickHouse database. Rows go in through the
 * DAO save methods and come back either through the DAO readers or through a raw query on
 * ClickhouseHelper's JdbcTemplate. Both tests share one database created for the class, and they
 * write to different clusters (1 and 2 in one test, 3 in the other), so their rows don't mix.
 */
package io.arenadata.adcc.metricdb;

import io.arenadata.adcc.common.enums.statistic.NodeStatisticType;
import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;
import io.arenadata.adcc.metricdb.plannodes.NodeStatisticTable;
import io.arenadata.adcc.metricdb.plannodes.PlanNodeStatisticDaoDto;
import io.arenadata.adcc.metricdb.plannodes.PlanNodeStatisticsDao;
import io.arenadata.adcc.metricdb.statistic.CountStatisticDaoDto;
import io.arenadata.adcc.metricdb.statistic.StatisticDao;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Plan-node counters per minute, read back per minute and per hour, and the count statistic row.
 */
@SpringJUnitConfig(MetricDbTestSupport.TestConfiguration.class)
class StatisticSaveAndReadTest extends MetricDbTestSupport {
    private static final long HOUR = 1_700_002_800L; // 2023-11-14 23:00:00 UTC

    @Autowired
    private PlanNodeStatisticsDao planNodeStatisticsDao;
    @Autowired
    private StatisticDao statisticDao;
    @Autowired
    private ClickhouseHelper clickhouseHelper;

    @DynamicPropertySource
    static void database(DynamicPropertyRegistry registry) throws Exception {
        createDatabase(registry);
    }

    @Test
    void savesPlanNodeCountersAndReadsThemPerMinuteAndHour() {
        planNodeStatisticsDao.save(List.of(
                new PlanNodeStatisticDaoDto(1, at(HOUR + 60), 1, 2, 3),
                new PlanNodeStatisticDaoDto(1, at(HOUR + 120), 4, 5, 0),
                new PlanNodeStatisticDaoDto(2, at(HOUR + 60), 9, 9, 9)));

        // Cluster 2's row at HOUR + 60 must not appear, and only the two requested types come back
        // as keys, each mapping epoch seconds to a counter. The zero for DYNSEQ_SCAN at HOUR + 120
        // is kept as an entry, not dropped.
        var minutes = planNodeStatisticsDao.get(NodeStatisticTable.MINUTES_TABLE, 1, HOUR, HOUR + 3600,
                Set.of(NodeStatisticType.BROADCAST_MOTION, NodeStatisticType.DYNSEQ_SCAN));
        assertThat(minutes).containsOnlyKeys(NodeStatisticType.BROADCAST_MOTION, NodeStatisticType.DYNSEQ_SCAN);
        assertThat(minutes.get(NodeStatisticType.BROADCAST_MOTION)).isEqualTo(Map.of(HOUR + 60, 1, HOUR + 120, 4));
        assertThat(minutes.get(NodeStatisticType.DYNSEQ_SCAN)).isEqualTo(Map.of(HOUR + 60, 3, HOUR + 120, 0));

        // Only save was called, yet the hours table holds a row: cluster 1's hour starting at HOUR
        // reads back 5 for REDISTRIBUTE_MOTION. A from and to of HOUR both select that single
        // hour.
        var hours = planNodeStatisticsDao.get(NodeStatisticTable.HOURS_TABLE, 1, HOUR, HOUR,
                Set.of(NodeStatisticType.REDISTRIBUTE_MOTION));
        assertThat(hours).isEqualTo(Map.of(NodeStatisticType.REDISTRIBUTE_MOTION, Map.of(HOUR, 5)));
        // A range with no saved minutes gives an empty map, not a map of empty per-type maps.
        assertThat(planNodeStatisticsDao.get(NodeStatisticTable.MINUTES_TABLE, 1, HOUR + 3600, HOUR + 7200,
                Set.of(NodeStatisticType.REDISTRIBUTE_MOTION))).isEmpty();
    }

    @Test
    void savesCountStatistic() {
        statisticDao.save(List.of(new CountStatisticDaoDto(3, at(HOUR), 1, 2, 3, 4, 5, 6)));
        // toUnixTimestamp returns the DateTime as epoch seconds, so the comparison with HOUR needs
        // no time-zone handling.
        var row = clickhouseHelper.getJdbcTemplate().queryForList(
                "SELECT toUnixTimestamp(datetime) AS epoch, query_queued_cmd, query_running_cmd, query_blocked_cmd, "
                        + "txn_active, txn_blocked, wait_event_lock FROM count_statistic_s WHERE cluster_id = 3");
        assertThat(row).hasSize(1);
        // The driver may return the numeric columns as different Number classes, so each one is
        // widened to long. The values come out in SELECT order, matching the constructor's 1 to 6
        // after the time.
        assertThat(row.get(0).values()).extracting(value -> ((Number) value).longValue())
                .containsExactly(HOUR, 1L, 2L, 3L, 4L, 5L, 6L);
    }

    /**
     * Turns epoch seconds into the Timestamp the DTOs take.
     */
    private static Timestamp at(long epochSeconds) {
        return Timestamp.from(Instant.ofEpochSecond(epochSeconds));
    }
}
