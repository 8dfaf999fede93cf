/*
 * Checks that ResourceGroupDao and SessionDao take each cluster's storage version from the test
 * StorageVersionProvider, then write to and read from that version's tables: cluster 6 goes to the
 * ADB 6 tables and entities, cluster 7 to the ADB 7 ones. Rows are built by the statistic and
 * session helpers, which fix the group, names and snapshot time T so only the fields under test
 * vary. Results are checked both through the DAO readers, which return version-specific entity
 * subclasses, and through raw queries on the tables each version writes.
 */
package io.arenadata.adcc.metricdb;

import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupDao;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupStatisticEntity;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupStatusEntity;
import io.arenadata.adcc.metricdb.sessions.SessionAggregateEntity;
import io.arenadata.adcc.metricdb.sessions.SessionDao;
import io.arenadata.adcc.metricdb.sessions.SessionEntity;
import io.arenadata.adcc.metricdb.v6.ResourceGroupPerSegmentEntityV6;
import io.arenadata.adcc.metricdb.v6.ResourceGroupStatusEntityV6;
import io.arenadata.adcc.metricdb.v7.ResourceGroupPerHostEntityV7;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The version proxies send each cluster's resource-group and session data to the tables of its storage
 * version and read it back from there.
 */
@SpringJUnitConfig(MetricDbTestSupport.TestConfiguration.class)
class VersionedDaoTest extends MetricDbTestSupport {
    /**
     * Snapshot time of every row, in epoch seconds; session start times are set relative to it.
     */
    private static final long T = 1_700_002_800L;

    @Autowired
    private ResourceGroupDao resourceGroupDao;
    @Autowired
    private SessionDao sessionDao;
    @Autowired
    private ClickhouseHelper clickhouseHelper;

    @DynamicPropertySource
    static void database(DynamicPropertyRegistry registry) throws Exception {
        createDatabase(registry);
    }

    @Test
    void resourceGroupsOfAdb7KeepTablespaceAndIoRates() {
        // Segment 0 has no tablespace; segment -100 carries tablespace pg_default with IO rates
        // 10, 20, 30 and 40.
        resourceGroupDao.save(CLUSTER_V7, List.of(
                statistic(CLUSTER_V7, 0, "host1", 0.5f, 100, 7, "", 0, 0, 0, 0),
                statistic(CLUSTER_V7, -100, "host1", 0.5f, 100, 0, "pg_default", 10, 20, 30, 40)));

        // Only the row with a tablespace passes the filter, and its four rates land in their own
        // v7 columns and come back as longs.
        assertThat(clickhouseHelper.getJdbcTemplate().queryForList(
                "SELECT tablespace, wbps, rbps, wiops, riops FROM resgroup_status_input_v7 WHERE tablespace != ''"))
                .containsExactly(Map.of("tablespace", "pg_default", "wbps", 10L, "rbps", 20L, "wiops", 30L, "riops", 40L));
        // Every statistic row uses group 42, named etl, and the running count of 2 comes from the
        // fixed arguments in statistic.
        ResourceGroupStatusEntity status = resourceGroupDao.getLatestStatus(CLUSTER_V7, 42).orElseThrow();
        assertThat(status.getGroupName()).isEqualTo("etl");
        assertThat(status.getNumRunning()).isEqualTo(2);
        // Both rows are on host1 with memory 100 each, and they give one host entry whose memory
        // is 100, not 200.
        var hosts = resourceGroupDao.getLatestHostStatuses(CLUSTER_V7, 42);
        assertThat(hosts).singleElement().isInstanceOf(ResourceGroupPerHostEntityV7.class);
        assertThat(((ResourceGroupPerHostEntityV7) hosts.iterator().next()).getMemoryUsage()).isEqualTo(100);
        // Of segments 0 and -100, only one comes back as a segment status.
        assertThat(resourceGroupDao.getLatestSegmentStatuses(CLUSTER_V7, 42)).hasSize(1);
    }

    @Test
    void resourceGroupsOfAdb6HaveCpuAndMemoryPerSegment() {
        resourceGroupDao.save(CLUSTER_V6, List.of(
                statistic(CLUSTER_V6, 0, "host1", 0.25f, 100, 0, "", 0, 0, 0, 0),
                statistic(CLUSTER_V6, 1, "host1", 0.75f, 300, 0, "", 0, 0, 0, 0)));

        // Groups 41 and 42 are asked for over the single instant T. Only group 42 has rows, and
        // its two segments combine into one status with cpu 0.5 (the mean of 0.25 and 0.75) and
        // memory 400 (the sum of 100 and 300).
        var statuses = resourceGroupDao.getStatuses(CLUSTER_V6, List.of(41, 42), T, T);
        assertThat(statuses).singleElement().isInstanceOf(ResourceGroupStatusEntityV6.class);
        ResourceGroupStatusEntityV6 status = (ResourceGroupStatusEntityV6) statuses.iterator().next();
        assertThat(status.getCpu()).isEqualTo(0.5f);
        assertThat(status.getMemoryUsed()).isEqualTo(400);
        // Per segment, memory is kept as saved: 100 and 300.
        assertThat(resourceGroupDao.getLatestSegmentStatuses(CLUSTER_V6, 42))
                .extracting(segment -> ((ResourceGroupPerSegmentEntityV6) segment).getMemoryUsed())
                .containsExactlyInAnyOrder(100L, 300L);
        // Group 41 has no rows, so asking for it alone returns nothing.
        assertThat(resourceGroupDao.getStatuses(CLUSTER_V6, List.of(41), T, T)).isEmpty();
    }

    @Test
    void sessionsOfEachVersionAreAggregatedPerSession() {
        // Two backends of session 10 on cluster 6, pids 101 and 102, started 60 and 120 seconds
        // before T; one is waiting and one is not.
        sessionDao.create(CLUSTER_V6, List.of(session(CLUSTER_V6, 6, 101, 10, T - 60, true),
                session(CLUSTER_V6, 6, 102, 10, T - 120, false)));
        // Cluster 7 gets session 20 with no waiting flag, as an ADB 7 row has.
        sessionDao.create(CLUSTER_V7, List.of(session(CLUSTER_V7, 7, 201, 20, T - 30, null)));

        // A lower bound an hour before T admits both rows. They fold into one aggregate per
        // session id, holding all its pids and the earliest backend start, T - 120.
        var v6 = sessionDao.getAggregate(CLUSTER_V6, List.of(10), at(T - 3600));
        assertThat(v6).singleElement().satisfies(aggregate -> {
            assertThat(aggregate.getSessionId()).isEqualTo(10);
            assertThat(aggregate.getPids()).containsExactlyInAnyOrder(101, 102);
            assertThat(aggregate.getSessionStart().toInstant().getEpochSecond()).isEqualTo(T - 120);
        });
        // Session 21 has no rows, so only 20 comes back.
        assertThat(sessionDao.getAggregate(CLUSTER_V7, List.of(20, 21), at(T - 3600)))
                .extracting(SessionAggregateEntity::getSessionId).containsExactly(20);
        // With the bound at T, the rows' own snapshot time, nothing is returned.
        assertThat(sessionDao.getAggregate(CLUSTER_V6, List.of(10), at(T))).isEmpty();
        // The ADB 6 table stores the waiting flag as 1 and 0 (pids 101 then 102) and holds only
        // cluster 6's two rows; cluster 7's single row is in session_v7.
        assertThat(clickhouseHelper.getJdbcTemplate().queryForList("SELECT waiting FROM session ORDER BY pid", Integer.class))
                .containsExactly(1, 0);
        assertThat(clickhouseHelper.getJdbcTemplate().queryForObject("SELECT count() FROM session_v7", Long.class)).isEqualTo(1);
    }

    /**
     * Every row is group 42 named etl at time T, and cpu and memory appear twice in the
     * constructor. Vmem, tablespace and the four IO rates are the ADB 7 extras.
     */
    private static ResourceGroupStatisticEntity statistic(int cluster, int segment, String host, float cpu, long memory,
                                                          long vmem, String tablespace, long wbps, long rbps, long wiops,
                                                          long riops) {
        return new ResourceGroupStatisticEntity(cluster, 42, segment, at(T), host, "etl", cpu, memory, 2, 1, 5, 6, 7,
                cpu, memory, 1000, 0, 0, 0, 0, vmem, tablespace, wbps, rbps, wiops, riops);
    }

    /**
     * When waiting is null, the wait-related fields after it are null too, which matches a row
     * from ADB 7.
     */
    private static SessionEntity session(int cluster, int version, int pid, int sessionId, long backendStart, Boolean waiting) {
        return new SessionEntity(cluster, version, at(T), 1L, "db1", pid, sessionId, 10L, "alice", "psql", "127.0.0.1",
                null, 5432, at(backendStart), null, null, null, waiting, "active", "select 1",
                waiting == null ? null : "lock", 6L, "default_group", waiting == null ? null : 0.5, null);
    }

    private static Timestamp at(long epochSeconds) {
        return Timestamp.from(Instant.ofEpochSecond(epochSeconds));
    }
}
