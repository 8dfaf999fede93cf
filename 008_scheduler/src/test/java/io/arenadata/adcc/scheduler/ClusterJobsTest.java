/*
 * Drives three scheduled jobs end to end against two monitored cluster databases, versions 6 and
 * 7, which are created once and shared by all tests. Each test inserts rows into cluster tables,
 * triggers one job through runJob and checks its last history status. It then reads what the job
 * stored in the own database or in the clickhouse tables. Cluster rows are not cleared between
 * tests, so each test writes to tables the others do not read.
 */
package io.arenadata.adcc.scheduler;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The jobs that read the monitored clusters (stand-ins of versions 6 and 7, stubs/cluster): failed
 * logins, resource-group statistics and sessions.
 */
class ClusterJobsTest extends SchedulerTestSupport {
    /**
     * Static, because JUnit makes a new instance per test and the clusters must be created only
     * once.
     */
    private static JdbcTemplate adb6;
    private static JdbcTemplate adb7;

    @BeforeEach
    void clusters() {
        // The null check makes the first test create both clusters; later tests reuse the open
        // templates.
        if (adb6 == null) {
            adb6 = connect(clusterDatabase(createCluster(6, 6, "db6"), own));
            adb7 = connect(clusterDatabase(createCluster(7, 7, "db7"), own));
        }
    }

    @Test
    void auditAuthAdbJobStoresFailedLoginsOfEachCluster() throws Exception {
        // The same four rows go into both clusters, so the result shows that each cluster is read
        // separately.
        for (JdbcTemplate cluster : List.of(adb6, adb7)) {
            // Two rows are authentication failures within the last ten minutes (SQLSTATE 28P01 and
            // 28000). One row has a non-auth error code, 42P01, and one auth failure is three
            // hours old. The expected result holds only the first two, so the job keeps auth
            // errors inside its time window.
            cluster.update("INSERT INTO cluster_standin.adcc_gp_log_master_ext (logtime, loguser, logdatabase, logpid, loghost, "
                    + "logport, logsessiontime, logtransaction, logsession, logcmdcount, logsegment, logstate, logmessage) VALUES "
                    + "(now() - interval '10 minutes', 'alice', 'db', 'p1', '10.0.0.1', '5432', now(), 0, 'con1', 'cmd0', 'seg-1', '28P01', 'password authentication failed'), "
                    + "(now() - interval '5 minutes', 'bob', 'db', 'p2', '10.0.0.2', '5432', now(), 0, 'con2', 'cmd0', 'seg-1', '28000', 'LDAP authentication failed'), "
                    + "(now() - interval '4 minutes', 'carol', 'db', 'p3', '10.0.0.3', '5432', now(), 0, 'con3', 'cmd1', 'seg-1', '42P01', 'relation does not exist'), "
                    + "(now() - interval '3 hours', 'dave', 'db', 'p4', '10.0.0.4', '5432', now(), 0, 'con4', 'cmd0', 'seg-1', '28P01', 'before the range')");
        }

        runJob(new JobKey("Audit auth adb job", "Audit auth adb job group"));

        assertThat(lastHistory("Audit auth adb job")).isEqualTo("DONE");
        // ORDER BY 1 sorts on the whole concatenated text, which puts cluster 6 rows before
        // cluster 7. The LDAP message is expected as auth type ADB_LDAP, and the password failure
        // as ADB.
        assertThat(own.queryForList("SELECT b.cluster || ' ' || a.username || ' ' || a.auth_type || ' ' || a.type || ' ' "
                + "|| a.result || ' ' || a.host || ' ' || b.pid || ' ' || b.port FROM adcc.audit_auth a "
                + "JOIN adcc.audit_auth_adb b ON b.auth_id = a.id ORDER BY 1", String.class))
                .containsExactly("6 alice ADB AUTH FAILED 10.0.0.1 p1 5432", "6 bob ADB_LDAP AUTH FAILED 10.0.0.2 p2 5432",
                        "7 alice ADB AUTH FAILED 10.0.0.1 p1 5432", "7 bob ADB_LDAP AUTH FAILED 10.0.0.2 p2 5432");
    }

    @Test
    void resourceGroupStatisticJobSavesGroupsOfBothVersions() throws Exception {
        adb7.update("INSERT INTO pg_catalog.gp_segment_configuration (dbid, content, role, preferred_role, port, hostname) "
                + "VALUES (1, -1, 'p', 'p', 5432, 'mdw'), (2, 0, 'p', 'p', 6000, 'sdw1')");
        adb7.update("INSERT INTO cluster_standin.pg_resgroup VALUES (6437, 'default_group')");
        // The interval '00:00:07' is expected back as the number 7 in total_queue_duration.
        adb7.update("INSERT INTO cluster_standin.resgroup_status (groupid, num_running, num_queueing, num_queued, num_executed, "
                + "total_queue_duration) VALUES (6437, 2, 1, 5, 10, '00:00:07')");
        // The per-host memory of 256 is expected as 268435456, which is 256 * 1024 * 1024.
        adb7.update("INSERT INTO cluster_standin.resgroup_status_per_host VALUES (6437, 'sdw1', 12.5, 256)");
        adb7.update("INSERT INTO cluster_standin.resgroup_status_per_segment VALUES (6437, 0, 100)");
        adb7.update("INSERT INTO cluster_standin.resgroup_iostats_per_host VALUES (6437, 'sdw1', 'pg_default', 1000, 2000, 10, 20)");
        adb6.update("INSERT INTO pg_catalog.gp_segment_configuration (dbid, content, role, preferred_role, port, hostname) "
                + "VALUES (1, -1, 'p', 'p', 5432, 'mdw6'), (2, 0, 'p', 'p', 6000, 'sdw61')");
        adb6.update("INSERT INTO cluster_standin.pg_resgroup VALUES (6437, 'default_group')");
        adb6.update("INSERT INTO cluster_standin.resgroup_status (groupid, num_running, num_queueing, num_queued, num_executed, "
                + "total_queue_duration) VALUES (6437, 1, 0, 2, 4, '00:00:03')");
        // The version 6 row goes to resgroup_status_input, not to the _v7 tables, and its
        // memory_used of 64 is expected as 67108864, which is 64 * 1024 * 1024.
        adb6.update("INSERT INTO cluster_standin.resgroup_status_per_segment (groupid, segment_id, cpu, memory_used, "
                + "memory_available) VALUES (6437, 0, 12.5, 64, 1000)");

        runJob(new JobKey("Save resource group statistic job", "Save resource group statistic job group"));

        assertThat(lastHistory("Save resource group statistic job")).isEqualTo("DONE");
        // Map::values keeps the column order of each row, so a row reads as its SELECT list, e.g.
        // "[7, 6437, default_group, 2, 5, 7]".
        assertThat(clickhouse.queryForList("SELECT cluster_id, group_id, group_name, num_running, num_queued, "
                + "total_queue_duration FROM resgroup_status_v7")).extracting(Map::values)
                .map(row -> List.copyOf(row).toString()).containsExactly("[7, 6437, default_group, 2, 5, 7]");
        assertThat(clickhouse.queryForList("SELECT hostname, cpu_usage, memory_usage FROM resgroup_status_per_host_v7"))
                .extracting(Map::values).map(row -> List.copyOf(row).toString()).containsExactly("[sdw1, 12.5, 268435456]");
        assertThat(clickhouse.queryForList("SELECT cluster_id, hostname, segment_id, num_running, cpu, memory_used "
                + "FROM resgroup_status_input")).extracting(Map::values)
                .map(row -> List.copyOf(row).toString()).containsExactly("[6, sdw61, 0, 1, 12.5, 67108864]");
    }

    @Test
    void sessionMonitoringJobSavesSessionsAndTheirAggregates() throws Exception {
        // Three version 7 sessions; the third row, sess_id 13, is not among the expected results,
        // while 7 and 12 are.
        adb7.update("INSERT INTO cluster_standin.stat_activity (datid, datname, pid, sess_id, usesysid, usename, application_name, "
                + "backend_start, xact_start, query_start, state_change, state, query, rsgid, rsgname, tags) VALUES "
                + "(1, 'db7', 1001, 7, 10, 'alice', 'psql', now() - interval '20 minutes', now(), now(), now(), 'active', 'select 1', 6437, 'default_group', 'app=etl'), "
                + "(1, 'db7', 1010, 12, 11, 'bob', 'psql', now() - interval '30 minutes', NULL, now(), now() - interval '100 seconds', 'idle', 'select 0', 6437, 'default_group', NULL), "
                + "(1, 'db7', 1020, 13, 12, 'adcc', 'adcc', now(), NULL, now(), now(), 'active', 'monitoring', 6437, 'default_group', NULL)");
        adb6.update("INSERT INTO cluster_standin.stat_activity (datid, datname, pid, sess_id, usesysid, usename, backend_start, "
                + "query_start, state_change, state, query, rsgid, rsgname) VALUES "
                + "(1, 'db6', 2002, 22, 10, 'carol', now() - interval '20 minutes', now(), now(), 'active', 'select 7', 6437, 'default_group')");

        runJob(new JobKey("Session monitoring job", "Session monitoring job group"));

        assertThat(lastHistory("Session monitoring job")).isEqualTo("DONE");
        // Version 7 sessions land in session_v7 and the version 6 session in session, each ordered
        // here by sess_id.
        assertThat(clickhouse.queryForList("SELECT sess_id FROM session_v7 ORDER BY sess_id", Integer.class)).containsExactly(7, 12);
        assertThat(clickhouse.queryForList("SELECT sess_id FROM session", Integer.class)).containsExactly(22);
        // Session 12 changed state 100 seconds ago, so idle_time >= 100 is true. Its null tags
        // become '-' through coalesce, while "app=etl" is stored as the JSON object {"app":
        // "etl"}.
        assertThat(own.queryForList("SELECT session_id || ' ' || session_state || ' ' || username || ' ' || (idle_time >= 100) "
                + "|| ' ' || coalesce(tags::text, '-') FROM adcc.session_v7 ORDER BY session_id", String.class))
                .containsExactly("7 ACTIVE alice false {\"app\": \"etl\"}", "12 IDLE bob true -");
        // The version 6 row lands in adcc.session, with its pid 2002 stored as a one-element
        // array.
        assertThat(own.queryForList("SELECT session_id || ' ' || pids::text FROM adcc.session", String.class))
                .containsExactly("22 {2002}");
    }
}
