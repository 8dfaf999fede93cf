/*
 * Exercises AdbDaoV6Impl's session, lock, resource group status, configuration and queue queries
 * against a version 6 database built by ClusterStandIn. setUp seeds everything in one script:
 * segments, three groups with their capability rows, group and per-segment status, six sessions
 * and four locks. It then opens the DAO through the same pooled template factory that the programs
 * use. Both tests read this shared data. The session test adds pid 401 waiting in group 6437, but
 * it cancels that pid so it is no longer waiting, which keeps the queue results independent of
 * test order.
 */
package io.arenadata.adcc.adb.v6;

import io.arenadata.adcc.adb.ClusterStandIn;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigCriteriaDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigSortColumnName;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandsCriteriaDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusEntity;
import io.arenadata.adcc.adb.sessions.SessionWithSessionLockEntity;
import io.arenadata.adcc.common.enums.MemoryAuditor;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

/**
 * AdbDaoV6Impl against the version 6 cluster stand-in.
 */
class AdbDaoV6ImplTest {
    /**
     * The int arithmetic gives 1048576, which is then widened to long. Products such as 10 * MIB
     * are therefore computed in long.
     */
    private static final long MIB = 1024 * 1024;
    private static final int CLUSTER_ID = 1;

    private static ClusterStandIn standIn;
    private static AdbDaoV6Impl dao;

    @BeforeAll
    static void setUp() {
        standIn = ClusterStandIn.create(6);
        // Capability rows are (group id, type, text value). The assertions show how the types map
        // to getters: etl_group's 1 '5', 3 '20' and 7 '0-3' come back as concurrency 5, memory
        // limit 20 and CPU set '0-3'. Content 0 has a primary on sdw1 and a mirror on sdw2.
        standIn.rows().execute("""
                INSERT INTO pg_catalog.gp_segment_configuration (dbid, content, role, preferred_role, port, hostname)
                VALUES (1, -1, 'p', 'p', 5432, 'mdw'), (2, 0, 'p', 'p', 6000, 'sdw1'), (3, 0, 'm', 'm', 7000, 'sdw2');
                INSERT INTO pg_resgroup VALUES (6437, 'default_group'), (6438, 'admin_group'), (16500, 'etl_group');
                INSERT INTO pg_resgroupcapability VALUES
                    (6437, 1, '20'), (6437, 2, '30'), (6437, 3, '30'), (6437, 4, '80'), (6437, 5, '0'), (6437, 6, '0'), (6437, 7, '-1'),
                    (6438, 1, '10'), (6438, 2, '10'), (6438, 3, '10'), (6438, 4, '80'), (6438, 5, '0'),
                    (16500, 1, '5'), (16500, 2, '-1'), (16500, 3, '20'), (16500, 4, '50'), (16500, 5, '10'), (16500, 6, '1'), (16500, 7, '0-3');
                INSERT INTO cluster_standin.resgroup_status VALUES (6437, 1, 2, 3, 4, '2 minutes');
                INSERT INTO cluster_standin.resgroup_status_per_segment
                VALUES (6437, -1, 5.5, 10, 90, 1, 2, 3, 4), (6437, 0, 25, 100, 200, 10, 20, 30, 40);
                INSERT INTO cluster_standin.stat_activity
                    (datname, pid, sess_id, usename, state, query, state_change, waiting, waiting_reason, rsgid, rsgname, rsgqueueduration, tags)
                VALUES ('sales', 301, 31, 'alice', 'active', 'UPDATE orders SET x = 1', now(), false, NULL, 6437, 'default_group', NULL, NULL),
                       ('sales', 302, 32, 'bob', 'active', 'DELETE FROM orders', now(), true, 'lock', 6437, 'default_group', NULL, NULL),
                       ('sales', 303, 33, 'carol', 'active', 'SELECT * FROM orders', now(), true, 'resgroup', 6437, 'default_group', '30 seconds', 'app=etl'),
                       ('hr', 304, 34, 'dave', 'active', 'SELECT * FROM staff', now(), true, 'resgroup', 6437, 'default_group', '90 seconds', NULL),
                       ('sales', 305, 35, 'adcc_monitor', 'active', 'SELECT 5', now(), false, NULL, 6438, 'admin_group', NULL, NULL),
                       ('sales', 306, 36, 'erin', 'idle', 'SELECT 6', now(), false, NULL, 6437, 'default_group', NULL, NULL);
                INSERT INTO pg_locks (locktype, relation, transactionid, pid, mode, granted, mppsessionid, gp_segment_id)
                VALUES ('relation', 16384, NULL, 301, 'ExclusiveLock', true, 31, -1),
                       ('relation', 16384, NULL, 301, 'ExclusiveLock', true, 31, 0),
                       ('relation', 16384, NULL, 302, 'ExclusiveLock', false, 32, -1),
                       ('transactionid', NULL, '1234', 301, 'ExclusiveLock', true, 31, -1);
                """);
        // The DAO gets its own pooled template rather than rows(). Its queries therefore run over
        // separate connections, and dao.close() in tearDown has its own pool to shut down.
        dao = new AdbDaoV6Impl(ClusterStandIn.jdbcTemplateFactory().create(standIn.connection()));
    }

    @AfterAll
    static void tearDown() throws Exception {
        // The DAO is closed before the database, so its pool is already shut when DROP runs.
        dao.close();
        standIn.close();
    }

    @Test
    void readsSessionsWithTheirLocks() {
        assertThat(dao.getClusterVersion(CLUSTER_ID)).contains("Database 6.");
        // Session 305 of adcc_monitor is left out, while idle session 306 is still listed. Every
        // lock becomes its own entry, so pid 301 with three locks appears three times. Sessions
        // without locks appear once with null lock fields. isFromMaster is true only when the
        // lock's gp_segment_id is -1; it is false for segment 0 and for sessions with no lock. The
        // transaction id text '1234' is read as 1234L.
        assertThat(dao.getSessions(CLUSTER_ID, "adcc_monitor"))
                .extracting(s -> s.getSessionEntity().getPid(), SessionWithSessionLockEntity::isFromMaster,
                        s -> s.getSessionLockEntity() == null ? null : s.getSessionLockEntity().getLockType(),
                        s -> s.getSessionLockEntity() == null ? null : s.getSessionLockEntity().getGranted(),
                        s -> s.getSessionLockEntity() == null ? null : s.getSessionLockEntity().getRelation(),
                        s -> s.getSessionLockEntity() == null ? null : s.getSessionLockEntity().getTransactionId(),
                        s -> s.getSessionLockEntity() == null ? null : s.getSessionLockEntity().getGpSegmentId())
                .containsExactlyInAnyOrder(
                        tuple(301, true, "relation", true, 16384L, null, -1),
                        tuple(301, false, "relation", true, 16384L, null, 0),
                        tuple(301, true, "transactionid", true, null, 1234L, -1),
                        tuple(302, true, "relation", false, 16384L, null, -1),
                        tuple(303, false, null, null, null, null, null),
                        tuple(304, false, null, null, null, null, null),
                        tuple(306, false, null, null, null, null, null));
        // The '30 seconds' interval in rsgqueueduration comes back as the double 30.0, and tags
        // pass through as the stored text.
        assertThat(dao.getSessions(CLUSTER_ID, "adcc_monitor"))
                .filteredOn(s -> s.getSessionEntity().getPid() == 303)
                .extracting(s -> s.getSessionEntity().getWaiting(), s -> s.getSessionEntity().getWaitingReason(),
                        s -> s.getSessionEntity().getRsgqueueduration(), s -> s.getSessionEntity().getTags())
                .containsExactly(tuple(true, "resgroup", 30.0, "app=etl"));

        // Pid 401 is inserted waiting on its resource group so that cancelTransaction has a queued
        // session to act on.
        standIn.rows().update("""
                INSERT INTO cluster_standin.stat_activity (datname, pid, sess_id, usename, state, state_change, waiting, waiting_reason, rsgid, rsgqueueduration)
                VALUES ('sales', 401, 41, 'frank', 'active', now(), true, 'resgroup', 6437, '5 seconds')
                """);
        assertThat(dao.cancelTransaction(CLUSTER_ID, 401)).isTrue();
        // Cancelling is expected to keep the row, marked idle with its wait cleared, rather than
        // remove it.
        assertThat(standIn.rows().queryForMap("SELECT state, waiting, waiting_reason FROM cluster_standin.stat_activity WHERE pid = 401"))
                .containsEntry("state", "idle").containsEntry("waiting", false).containsEntry("waiting_reason", null);
    }

    @Test
    void readsResourceGroupStatusConfigAndQueue() {
        // The status interval '2 minutes' is reported as totalQueueDuration 120, in whole seconds.
        assertThat(dao.getResourceGroupStatus(CLUSTER_ID))
                .extracting(ResourceGroupStatusEntity::getGroupId, ResourceGroupStatusEntity::getGroupName,
                        ResourceGroupStatusEntity::getNumRunning, ResourceGroupStatusEntity::getNumQueueing,
                        ResourceGroupStatusEntity::getNumQueued, ResourceGroupStatusEntity::getNumExecuted,
                        ResourceGroupStatusEntity::getTotalQueueDuration)
                .containsExactly(tuple(6437, "default_group", 1, 2, 3L, 4L, 120L));
        // Per-segment memory comes back multiplied by MIB, so the seeded 10 becomes 10485760
        // bytes. Hostnames come from primary rows, which gives sdw1 for segment 0 rather than its
        // mirror sdw2.
        assertThat(dao.getResourceGroupStatusSegments(CLUSTER_ID))
                .map(ResourceGroupStatusSegmentV6Entity.class::cast)
                .extracting(ResourceGroupStatusSegmentV6Entity::getSegmentId, ResourceGroupStatusSegmentV6Entity::getHostname,
                        ResourceGroupStatusSegmentV6Entity::getCpu, ResourceGroupStatusSegmentV6Entity::getMemoryUsed,
                        ResourceGroupStatusSegmentV6Entity::getMemoryAvailable, ResourceGroupStatusSegmentV6Entity::getMemoryQuotaUsed,
                        ResourceGroupStatusSegmentV6Entity::getMemoryQuotaAvailable, ResourceGroupStatusSegmentV6Entity::getMemorySharedUsed,
                        ResourceGroupStatusSegmentV6Entity::getMemorySharedAvailable)
                .containsExactlyInAnyOrder(
                        tuple(-1, "mdw", 5.5f, 10 * MIB, 90 * MIB, MIB, 2 * MIB, 3 * MIB, 4 * MIB),
                        tuple(0, "sdw1", 25f, 100 * MIB, 200 * MIB, 10 * MIB, 20 * MIB, 30 * MIB, 40 * MIB));
        // Version 6 provides no per-host status or IO statistics, so both calls return empty
        // lists.
        assertThat(dao.getResourceGroupStatusHosts(CLUSTER_ID)).isEmpty();
        assertThat(dao.getResourceGroupIOStats(CLUSTER_ID)).isEmpty();

        // Sorting on MEMORY_LIMIT uses the capability 3 values: admin_group 10, etl_group 20,
        // default_group 30. That gives the ascending order checked below.
        ResourceGroupConfigCriteriaDaoDto criteria = ResourceGroupConfigCriteriaDaoDto.builder()
                .sortColumn(ResourceGroupConfigSortColumnName.MEMORY_LIMIT)
                .sortDirection("ASC")
                .build();
        assertThat(dao.getAllResourceGroupByCriteria(CLUSTER_ID, criteria))
                .extracting(ResourceGroupConfigDaoDto::getGroupName)
                .containsExactly("admin_group", "etl_group", "default_group");
        ResourceGroupConfigV6DaoDto etl = (ResourceGroupConfigV6DaoDto) dao.getResourceGroupById(CLUSTER_ID, 16500).orElseThrow();
        // Traced from etl_group's rows, types 1 to 5 hold '5', '-1', '20', '50' and '10'. They
        // come back as concurrency, CPU rate limit, memory limit, shared quota and spill ratio.
        assertThat(List.of(etl.getConcurrency(), etl.getCpuRateLimit(), etl.getMemoryLimit(), etl.getMemorySharedQuota(),
                etl.getMemorySpillRatio())).containsExactly(5, -1, 20, 50, 10);
        assertThat(etl.getCpuSet()).isEqualTo("0-3");
        // etl_group's capability 6 row is '1', which is read back as the name cgroup.
        assertThat(MemoryAuditor.valueOf(etl.getMemoryAuditor())).isEqualTo(MemoryAuditor.cgroup);
        // admin_group has no capability 6 row, yet its auditor is expected to be vmtracker, so a
        // missing row still yields a valid name.
        ResourceGroupConfigV6DaoDto admin = (ResourceGroupConfigV6DaoDto) dao.getResourceGroupById(CLUSTER_ID, 6438).orElseThrow();
        assertThat(MemoryAuditor.valueOf(admin.getMemoryAuditor())).isEqualTo(MemoryAuditor.vmtracker);

        // Only pids 303 and 304 wait with reason resgroup in group 6437; pid 302 waits on a lock
        // and is excluded. DESC on queueingDuration puts 304 (90 s) before 303 (30 s).
        ResourceGroupQueueingCommandsCriteriaDaoDto longestFirst = new ResourceGroupQueueingCommandsCriteriaDaoDto();
        longestFirst.setSortColumn("queueingDuration");
        longestFirst.setSortDirection("DESC");
        assertThat(dao.getQueueingCommandsByResourceGroupId(CLUSTER_ID, 6437, longestFirst))
                .map(ResourceGroupQueueingCommandV6DaoDto.class::cast)
                .extracting(ResourceGroupQueueingCommandV6DaoDto::getPid, ResourceGroupQueueingCommandV6DaoDto::getSessionId,
                        ResourceGroupQueueingCommandV6DaoDto::getDatabase, ResourceGroupQueueingCommandV6DaoDto::getQueueingDuration)
                .containsExactly(tuple(304, 34, "hr", 90.0), tuple(303, 33, "sales", 30.0));
        // The database filter 'hr' keeps 304 and drops 303, which belongs to sales.
        ResourceGroupQueueingCommandsCriteriaDaoDto byDatabase = new ResourceGroupQueueingCommandsCriteriaDaoDto();
        byDatabase.setDatabase("hr");
        assertThat(dao.getQueueingCommandsByResourceGroupId(CLUSTER_ID, 6437, byDatabase))
                .extracting(q -> q.getPid())
                .containsExactly(304);
        // Null criteria are accepted. Group 6438's only session, 305, is not waiting, so its queue
        // is empty.
        assertThat(dao.getQueueingCommandsByResourceGroupId(CLUSTER_ID, 6438, null)).isEmpty();
    }
}
