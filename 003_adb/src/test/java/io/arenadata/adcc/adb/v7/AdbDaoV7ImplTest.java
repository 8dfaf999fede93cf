/*
 * Runs AdbDaoV7Impl, and the queries it shares with AdbDaoSupport, against a version 7 database
 * from ClusterStandIn. The tests cover catalog reads, session control functions, and resource
 * group status, configuration and queue. setUp seeds everything in one script: two primaries, two
 * mirrors, three groups, per-host, per-segment and IO status, five sessions, one lock and three
 * log rows. The DAO then opens its own pooled connections. The session test adds extra pids, but
 * none of them waits on a resource group, so the queue assertions hold whatever order the tests
 * run in.
 */
package io.arenadata.adcc.adb.v7;

import io.arenadata.adcc.adb.ClusterStandIn;
import io.arenadata.adcc.adb.cluster.AuditAdbEntity;
import io.arenadata.adcc.adb.cluster.ClusterGucDto;
import io.arenadata.adcc.adb.cluster.GpRegisterForSlotParam;
import io.arenadata.adcc.adb.cluster.SegmentEntity;
import io.arenadata.adcc.adb.cluster.StatActivityEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigCriteriaDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigSortColumnName;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupIOStatsEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandsCriteriaDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusHostEntity;
import io.arenadata.adcc.adb.sessions.SessionEntity;
import io.arenadata.adcc.adb.sessions.SessionWithSessionLockEntity;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

/**
 * AdbDaoV7Impl (and the shared AdbDaoSupport queries) against the version 7 cluster stand-in.
 */
class AdbDaoV7ImplTest {
    private static final long MIB = 1024 * 1024;
    private static final int CLUSTER_ID = 1;

    private static ClusterStandIn standIn;
    private static AdbDaoV7Impl dao;

    @BeforeAll
    static void setUp() {
        standIn = ClusterStandIn.create(7);
        // Contents 0 and 1 each have a primary on sdw1 and a mirror on sdw2. Session 101's tags
        // are padded and contain an empty segment, to exercise tag normalization. Sessions 103 and
        // 104 have wait_event_type ResourceGroup, which marks them as queued. The log rows sit one
        // and three hours back so that a two-hour window can split them.
        standIn.rows().execute("""
                INSERT INTO pg_catalog.gp_segment_configuration (dbid, content, role, preferred_role, port, hostname)
                VALUES (1, -1, 'p', 'p', 5432, 'mdw'), (2, 0, 'p', 'p', 6000, 'sdw1'), (3, 1, 'p', 'p', 6001, 'sdw1'),
                       (4, 0, 'm', 'm', 7000, 'sdw2'), (5, 1, 'm', 'm', 7001, 'sdw2');
                INSERT INTO pg_resgroup VALUES (6437, 'default_group'), (6438, 'admin_group'), (16500, 'etl_group');
                INSERT INTO pg_resgroupcapability VALUES
                    (6437, 1, '20'), (6437, 2, '20'), (6437, 3, '100'), (6437, 4, '-1'), (6437, 5, '0'), (6437, 6, '500'),
                    (6438, 1, '10'), (6438, 2, '10'), (6438, 3, '100'), (6438, 4, '-1'), (6438, 5, '0'), (6438, 6, '500'),
                    (16500, 1, '5'), (16500, 2, '-1'), (16500, 3, '200'), (16500, 4, '0-3'), (16500, 5, '2048'), (16500, 6, '0');
                INSERT INTO cluster_standin.resgroup_status VALUES (6437, 2, 1, 5, 100, '90 seconds');
                INSERT INTO cluster_standin.resgroup_status_per_host VALUES (6437, 'sdw1', 12.5, 300);
                INSERT INTO cluster_standin.resgroup_status_per_segment VALUES (6437, -1, 10), (6437, 0, 150), (6437, 1, 140);
                INSERT INTO cluster_standin.resgroup_iostats_per_host VALUES (16500, 'sdw1', 'pg_default', 100, 200, 3, 4);
                INSERT INTO cluster_standin.stat_activity
                    (datname, pid, sess_id, usename, state, query, state_change, wait_event_type, wait_event, rsgid, rsgname, tags)
                VALUES ('sales', 101, 11, 'gpadmin', 'active', 'SELECT 1', now(), NULL, NULL, 6437, 'default_group', ' app = etl ;; owner=bi '),
                       ('sales', 102, 12, 'adcc_monitor', 'active', 'SELECT 2', now(), NULL, NULL, 6438, 'admin_group', NULL),
                       ('sales', 103, 13, 'alice', 'active', 'SELECT * FROM orders', now(), 'ResourceGroup', 'default_group', 6437, 'default_group', 'app=etl'),
                       ('hr', 104, 14, 'bob', 'active', 'SELECT * FROM staff', now(), 'ResourceGroup', 'default_group', 6437, 'default_group', 'app=report'),
                       ('hr', 105, 15, 'bob', 'idle', 'SELECT 5', now(), NULL, NULL, 6437, 'default_group', NULL);
                INSERT INTO pg_locks (locktype, virtualxid, pid, mode, granted, gp_segment_id) VALUES ('virtualxid', '3/42', 101, 'ExclusiveLock', true, -1);
                INSERT INTO adcc_gp_log_master_ext (logtime, loguser, logdatabase, logpid, loghost, logport, logstate, logmessage)
                VALUES (now() - interval '1 hour', 'alice', 'sales', 'p1', '10.0.0.1', '5432', '28P01', 'password authentication failed'),
                       (now() - interval '1 hour', 'bob', 'sales', 'p2', '10.0.0.2', '5432', '00000', 'connection authorized'),
                       (now() - interval '3 hour', 'carol', 'sales', 'p3', '10.0.0.3', '5432', '28000', 'no pg_hba.conf entry');
                """);
        dao = new AdbDaoV7Impl(ClusterStandIn.jdbcTemplateFactory().create(standIn.connection()));
    }

    @AfterAll
    static void tearDown() throws Exception {
        dao.close();
        standIn.close();
    }

    @Test
    void readsTopologyDatabasesGucsAndAuditFromCatalog() {
        assertThat(dao.checkAvailability()).isTrue();
        assertThat(dao.getClusterVersion(CLUSTER_ID)).contains("Database 7.");
        assertThat(dao.getClusterStartTime(CLUSTER_ID)).isPresent();
        // Only primaries are listed here. sdw2, which hosts only mirrors, is missing from this
        // result but appears in getClusterHosts below.
        assertThat(dao.getClusterTopology(CLUSTER_ID)).containsExactlyInAnyOrder(
                new SegmentEntity(-1, "mdw"), new SegmentEntity(0, "sdw1"), new SegmentEntity(1, "sdw1"));
        assertThat(dao.getClusterHosts(CLUSTER_ID)).containsExactlyInAnyOrder("mdw", "sdw1", "sdw2");
        // The result lists the test's own database and postgres, and leaves template0 out.
        assertThat(dao.fetchClusterDatabases(CLUSTER_ID)).contains(standIn.getDatabase(), "postgres").doesNotContain("template0");

        // statement_timeout is the one the connection was opened with; booleans read as true/false.
        assertThat(dao.getClusterGucs(CLUSTER_ID, List.of("statement_timeout", "standard_conforming_strings")))
                .extracting(ClusterGucDto::getName, ClusterGucDto::getValue)
                .containsExactlyInAnyOrder(tuple("statement_timeout", "20000"), tuple("standard_conforming_strings", "true"));

        // The window starts two hours back, so the row from three hours ago falls outside it. The
        // '00000' row is inside the window but is not expected, which leaves only the '28P01'
        // failure. Its port text '5432' is read as the int 5432.
        Timestamp from = Timestamp.from(Instant.now().minus(2, ChronoUnit.HOURS));
        assertThat(dao.getAudit(CLUSTER_ID, from))
                .extracting(AuditAdbEntity::getLogUser, AuditAdbEntity::getLogPort, AuditAdbEntity::getLogMessage)
                .containsExactly(tuple("alice", 5432, "password authentication failed"));
    }

    @Test
    void readsSessionsAndReachesTheClusterFunctions() {
        // Session 102 of adcc_monitor is excluded, while idle 105 is kept. Tags are normalized: '
        // app = etl ;; owner=bi ' loses its spaces and its empty part and becomes
        // 'app=etl;owner=bi'. Null tags stay null.
        assertThat(dao.getSessions(CLUSTER_ID, "adcc_monitor"))
                .extracting(SessionWithSessionLockEntity::getSessionEntity)
                .extracting(SessionEntity::getPid, SessionEntity::getSessId, SessionEntity::getRsgname, SessionEntity::getTags)
                .containsExactlyInAnyOrder(
                        tuple(101, 11, "default_group", "app=etl;owner=bi"),
                        tuple(103, 13, "default_group", "app=etl"),
                        tuple(104, 14, "default_group", "app=report"),
                        tuple(105, 15, "default_group", null));
        // This filter works the other way: idle 105 drops out and monitor session 102 stays. Pid
        // 101 gets virtualxid '3/42' from its pg_locks row, and the others get null.
        assertThat(dao.getStatActivityWithoutIdle(CLUSTER_ID))
                .extracting(StatActivityEntity::getPid, StatActivityEntity::getVirtualxid)
                .containsExactlyInAnyOrder(tuple(101, "3/42"), tuple(102, null), tuple(103, null), tuple(104, null));

        // Pids 202 and 203 share session 22 so that terminateSession can be checked on both at
        // once.
        standIn.rows().execute("""
                INSERT INTO cluster_standin.stat_activity (datname, pid, sess_id, usename, state, query, state_change)
                VALUES ('sales', 201, 21, 'dave', 'active', 'SELECT pg_sleep(100)', now()),
                       ('sales', 202, 22, 'dave', 'active', 'SELECT pg_sleep(100)', now()),
                       ('sales', 203, 22, 'dave', 'active', 'SELECT pg_sleep(100)', now())
                """);
        // Cancel leaves 201's row as idle, and terminate then deletes it. An unknown pid 999 makes
        // cancel return false.
        assertThat(dao.cancelTransaction(CLUSTER_ID, 201)).isTrue();
        assertThat(state(201)).containsExactly("idle");
        assertThat(dao.terminateTransaction(CLUSTER_ID, 201)).isTrue();
        assertThat(state(201)).isEmpty();
        assertThat(dao.cancelTransaction(CLUSTER_ID, 999)).isFalse();
        // terminateSession takes the session id and its pids, and both rows are gone afterwards.
        dao.terminateSession(CLUSTER_ID, 22, new Integer[]{202, 203});
        assertThat(state(202)).isEmpty();
        assertThat(state(203)).isEmpty();

        standIn.rows().execute("""
                INSERT INTO cluster_standin.stat_activity (datname, pid, sess_id, usename, state, query, state_change, rsgid, rsgname)
                VALUES ('sales', 204, 24, 'dave', 'active', 'SELECT 4', now(), 6437, 'default_group')
                """);
        // Moving pid 204 rewrites its rsgname to etl_group; rsgid is not checked.
        assertThat(dao.reassignQueriesResourceGroup(CLUSTER_ID, 204, "etl_group")).isTrue();
        assertThat(standIn.rows().queryForList("SELECT rsgname FROM cluster_standin.stat_activity WHERE pid = 204", String.class))
                .containsExactly("etl_group");

        // The parameter's first two values, 7 and 24, reappear as tm_id and ssid in
        // registered_slots.
        dao.gpRegisterForSlots(CLUSTER_ID, new GpRegisterForSlotParam(7, 24, 3, 60));
        assertThat(standIn.rows().queryForList("SELECT ssid FROM cluster_standin.registered_slots WHERE tm_id = 7", Integer.class))
                .containsExactly(24);
    }

    @Test
    void readsResourceGroupStatusConfigAndQueue() {
        // Lists every group in pg_resgroup by name, including groups that have no status rows.
        assertThat(dao.getResourceGroups(CLUSTER_ID)).containsExactlyInAnyOrder("default_group", "admin_group", "etl_group");
        // The '90 seconds' in the status row comes back as 90 for totalQueueDuration.
        assertThat(dao.getResourceGroupStatus(CLUSTER_ID))
                .extracting(ResourceGroupStatusEntity::getGroupId, ResourceGroupStatusEntity::getGroupName,
                        ResourceGroupStatusEntity::getNumRunning, ResourceGroupStatusEntity::getNumQueueing,
                        ResourceGroupStatusEntity::getNumQueued, ResourceGroupStatusEntity::getNumExecuted,
                        ResourceGroupStatusEntity::getTotalQueueDuration)
                .containsExactly(tuple(6437, "default_group", 2, 1, 5L, 100L, 90L));
        // Host memory 300 becomes 300 * MIB = 314572800 bytes, computed in long because MIB is
        // long. CPU usage 12.5 passes through unchanged.
        assertThat(dao.getResourceGroupStatusHosts(CLUSTER_ID))
                .extracting(ResourceGroupStatusHostEntity::getHostname, ResourceGroupStatusHostEntity::getCpuUsage,
                        ResourceGroupStatusHostEntity::getMemoryUsage)
                .containsExactly(tuple("sdw1", 12.5f, 300 * MIB));
        // Per-segment rows carry the group name and the vmem usage, scaled the same way. Contents
        // 0 and 1 both resolve to their primary host, sdw1.
        assertThat(dao.getResourceGroupStatusSegments(CLUSTER_ID))
                .map(ResourceGroupStatusSegmentV7Entity.class::cast)
                .extracting(ResourceGroupStatusSegmentV7Entity::getSegmentId, ResourceGroupStatusSegmentV7Entity::getHostname,
                        ResourceGroupStatusSegmentV7Entity::getGroupName, ResourceGroupStatusSegmentV7Entity::getVmemUsage)
                .containsExactlyInAnyOrder(tuple(-1, "mdw", "default_group", 10 * MIB),
                        tuple(0, "sdw1", "default_group", 150 * MIB), tuple(1, "sdw1", "default_group", 140 * MIB));
        // IO figures are copied as stored, with no scaling.
        assertThat(dao.getResourceGroupIOStats(CLUSTER_ID))
                .extracting(ResourceGroupIOStatsEntity::getGroupId, ResourceGroupIOStatsEntity::getHostname,
                        ResourceGroupIOStatsEntity::getTablespace, ResourceGroupIOStatsEntity::getRbps,
                        ResourceGroupIOStatsEntity::getWbps, ResourceGroupIOStatsEntity::getRiops, ResourceGroupIOStatsEntity::getWiops)
                .containsExactly(tuple(16500, "sdw1", "pg_default", 100L, 200L, 3L, 4L));

        // The filter 'GROUP' matches all three lowercase names, so matching ignores case. By
        // concurrency descending, the order is default_group 20, admin_group 10, etl_group 5.
        // Offset 1 skips default_group, and limit 2 keeps the other two.
        ResourceGroupConfigCriteriaDaoDto criteria = ResourceGroupConfigCriteriaDaoDto.builder()
                .resourceGroup("GROUP")
                .sortColumn(ResourceGroupConfigSortColumnName.CONCURRENCY)
                .sortDirection("DESC")
                .limit(2)
                .offset(1)
                .build();
        assertThat(dao.getAllResourceGroupByCriteria(CLUSTER_ID, criteria))
                .extracting(ResourceGroupConfigDaoDto::getGroupName)
                .containsExactly("admin_group", "etl_group");
        // etl_group's types 1, 2, 3, 5 and 6 hold '5', '-1', '200', '2048' and '0'. They come back
        // as concurrency, CPU max percent, CPU weight, memory limit and min cost, and type 4 '0-3'
        // is the CPU set. This type order differs from the version 6 one.
        ResourceGroupConfigV7DaoDto etl = (ResourceGroupConfigV7DaoDto) dao.getResourceGroupById(CLUSTER_ID, 16500).orElseThrow();
        assertThat(List.of(etl.getConcurrency(), etl.getCpuMaxPercent(), etl.getCpuWeight(), etl.getMemoryLimit(), etl.getMinCost()))
                .containsExactly(5, -1, 200, 2048, 0);
        assertThat(etl.getCpuSet()).isEqualTo("0-3");
        // An id with no pg_resgroup row yields an empty Optional rather than an exception.
        assertThat(dao.getResourceGroupById(CLUSTER_ID, 1)).isEmpty();

        // With null criteria, only 103 and 104, the ResourceGroup waiters, count as queued; 101
        // and 105 do not.
        assertThat(queueing(null)).containsOnlyKeys(103, 104);
        ResourceGroupQueueingCommandsCriteriaDaoDto byUser = new ResourceGroupQueueingCommandsCriteriaDaoDto();
        // 'ALI' finds the user alice, so the user filter matches part of the name, ignoring case.
        // The stored tag text 'app=etl' comes back parsed into a map.
        byUser.setUsername("ALI");
        assertThat(queueing(byUser)).containsOnlyKeys(103);
        assertThat(queueing(byUser).get(103).getTags()).isEqualTo(Map.of("app", "etl"));
        ResourceGroupQueueingCommandsCriteriaDaoDto byTag = new ResourceGroupQueueingCommandsCriteriaDaoDto();
        // The criterion 'app: report' matches the stored 'app=report', so the filter compares keys
        // and values rather than the raw text.
        byTag.setTags(List.of("app: report"));
        assertThat(queueing(byTag)).containsOnlyKeys(104);
        ResourceGroupQueueingCommandsCriteriaDaoDto sorted = new ResourceGroupQueueingCommandsCriteriaDaoDto();
        sorted.setSortColumn("pid");
        sorted.setSortDirection("DESC");
        assertThat(dao.getQueueingCommandsByResourceGroupId(CLUSTER_ID, 6437, sorted))
                .extracting(ResourceGroupQueueingCommandDaoDto::getPid)
                .containsExactly(104, 103);
        // After DESC by pid gives 104, 103, offset 1 and limit 1 leave only 103.
        sorted.setLimit(1);
        sorted.setOffset(1);
        assertThat(dao.getQueueingCommandsByResourceGroupId(CLUSTER_ID, 6437, sorted))
                .extracting(ResourceGroupQueueingCommandDaoDto::getPid)
                .containsExactly(103);
    }

    /**
     * Keys the result by pid through Collectors.toMap, which throws on a duplicate key, so each
     * queued session must appear only once.
     */
    private Map<Integer, ResourceGroupQueueingCommandDaoDto> queueing(ResourceGroupQueueingCommandsCriteriaDaoDto criteria) {
        return dao.getQueueingCommandsByResourceGroupId(CLUSTER_ID, 6437, criteria).stream()
                .collect(Collectors.toMap(ResourceGroupQueueingCommandDaoDto::getPid, Function.identity()));
    }

    private List<String> state(int pid) {
        // Returns an empty list once a terminate has deleted the row. The assertions use that to
        // tell terminate apart from cancel, which leaves the row as idle.
        return standIn.rows().queryForList("SELECT state FROM cluster_standin.stat_activity WHERE pid = ?", String.class, pid);
    }
}
