/*
 * Integration test of the export job. The first test to run seeds the own and clickhouse databases
 * once. Each export test creates a fresh target database from SQL scripts, enables the job,
 * triggers it through runJob and compares counts and values in the target. Deleting the job before
 * each test means enabling starts with no saved position, while the static flag keeps the seed
 * rows shared. The last test checks MigrationServiceImpl on its own against a local HTTP server,
 * found through a mocked Eureka client.
 */
package io.arenadata.adcc.scheduler;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.shared.Application;
import com.sun.net.httpserver.HttpServer;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;
import io.arenadata.adcc.scheduler.service.ExportJobService;
import io.arenadata.adcc.scheduler.service.impl.MigrationServiceImpl;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * The export job copies finished queries, transactions, audit, relation statistics, resource
 * groups and wait events into a target database, per storage version of the clusters, and keeps
 * its position per version in the job data; the migration service is told the target first.
 */
class ExportJobTest extends SchedulerTestSupport {
    private static final JobKey JOB = new JobKey("Export job", "Export job group");
    /**
     * Concatenates the count of every target table into one string, so a single assertion compares
     * all of them at once.
     */
    private static final String TABLES = "SELECT 'cluster:' || (SELECT count(*) FROM adcc.cluster) "
            + "|| ' query:' || (SELECT count(*) FROM adcc.query) || ' query_error:' || (SELECT count(*) FROM adcc.query_error) "
            + "|| ' metric:' || (SELECT count(*) FROM adcc.cluster_query_metric) || ' transaction:' || (SELECT count(*) FROM adcc.transaction) "
            + "|| ' audit_auth:' || (SELECT count(*) FROM adcc.audit_auth) || ' audit_auth_adb:' || (SELECT count(*) FROM adcc.audit_auth_adb) "
            + "|| ' audit_operation:' || (SELECT count(*) FROM adcc.audit_operation) "
            + "|| ' relation_statistic:' || (SELECT count(*) FROM adcc.relation_statistic) "
            + "|| ' resgroup_config_audit:' || (SELECT count(*) FROM adcc.resgroup_config_audit) "
            + "|| ' resgroup_status:' || (SELECT count(*) FROM adcc.resgroup_status) "
            + "|| ' per_segment:' || (SELECT count(*) FROM adcc.resgroup_status_per_segment) "
            + "|| ' resgroup_status_v7:' || (SELECT count(*) FROM adcc.resgroup_status_v7) "
            + "|| ' per_host_v7:' || (SELECT count(*) FROM adcc.resgroup_status_per_host_v7) || ' wait:' || (SELECT count(*) FROM adcc.wait)";
    /**
     * Static, because JUnit creates a new instance per test and the seed must run only once.
     */
    private static boolean seeded;

    @Autowired
    private ExportJobService exportJobService;
    @Autowired
    private ObjectMapper objectMapper;

    @BeforeEach
    void seed() throws Exception {
        // each test enables the job anew, without the position of another test
        scheduler.deleteJob(JOB);
        if (seeded) {
            return;
        }
        seeded = true;
        // Cluster 8 is version 7 like cluster 7, but its only database has export_metrics_enabled
        // false.
        own.update("INSERT INTO adcc.cluster (id, cluster_name, version) VALUES (6, 'c6', 6), (7, 'c7', 7), (8, 'c8', 7)");
        own.update("INSERT INTO adcc.cluster_database (cluster_id, database, export_metrics_enabled) "
                + "VALUES (6, 'db6', true), (7, 'db7', true), (8, 'db8', false)");
        String finished = "now() - interval '1 hour'";
        // Query 1 is on cluster 6/db6 and query 2 on cluster 7/db7. Query 3 is on an unlisted
        // database, query 4 on cluster 8, and query 5 is RUNNING with no finish_at. Only 1 and 2
        // are expected in the target after the first run.
        own.update("INSERT INTO adcc.query (queryid, label, status, cluster, database, submitted, finish_at, tags) VALUES "
                + "(1, 'q1', 'DONE', 6, 'db6', " + finished + ", " + finished + ", '{\"app\": \"etl\"}'), "
                + "(2, 'q2', 'ERROR', 7, 'db7', " + finished + ", " + finished + ", NULL), "
                + "(3, 'q3', 'DONE', 7, 'other', " + finished + ", " + finished + ", NULL), "
                + "(4, 'q4', 'DONE', 8, 'db8', " + finished + ", " + finished + ", NULL), "
                + "(5, 'q5', 'RUNNING', 7, 'db7', " + finished + ", NULL, NULL)");
        own.update("INSERT INTO adcc.query_error (id, queryid, seg_id, slice_id, message) VALUES (1, 2, 0, 1, 'division by zero')");
        own.update("INSERT INTO adcc.cluster_query_metric (queryid, read_bytes_sum) VALUES (1, 3000)");
        own.update("INSERT INTO adcc.transaction (txn_id, status, cluster, database, start_time, end_time) VALUES "
                + "(1, 'COMMITTED', 6, 'db6', " + finished + ", " + finished + "), (2, 'ABORTED', 7, 'db7', " + finished + ", " + finished + ")");
        own.update("INSERT INTO adcc.audit_auth (id, time, username, auth_type, type, result) VALUES "
                + "(1, " + finished + ", 'alice', 'ADB', 'AUTH', 'FAILED')");
        own.update("INSERT INTO adcc.audit_auth_adb (auth_id, pid, cluster) VALUES (1, 'p1', 7)");
        own.update("INSERT INTO adcc.audit_operation (id, object_name, object_operation_id, operation_result, operation_time, username) "
                + "VALUES (1, 'c7', 2, 'SUCCESS', " + finished + ", 'admin')");
        // Both rows agree on date, cluster, database, schema, relation and user and differ only in
        // the second column. They therefore group under one key, and their counts 3 + 5 give the
        // expected 8.
        own.update("INSERT INTO adcc.relation_statistic VALUES "
                + "(current_date - 1, 1, 7, 'db7', 'public', 't1', 'alice', 3, now() - interval '1 day'), "
                + "(current_date - 1, 2, 7, 'db7', 'public', 't1', 'alice', 5, now() - interval '23 hours')");
        own.update("INSERT INTO adcc.resgroup_config_audit (cluster_id, group_id, datetime, group_name, limit_type, value_from, value_to, username) "
                + "VALUES (7, 6437, " + finished + ", 'default_group', 'concurrency', '20', '30', 'admin')");
        own.update("INSERT INTO adcc.wait (wait_id, status, pid, session_id, ccnt, seg_id, cluster, event_type, event, start_time, end_time) "
                + "VALUES (1, 'ENDED', 1, 7, 1, -1, 7, 'Lock', 'relation', " + finished + ", " + finished + ")");
        clickhouse.update("INSERT INTO resgroup_status_input (cluster_id, group_id, hostname, segment_id, datetime, group_name, "
                + "num_running, cpu, memory_used) VALUES (6, 6437, 'sdw61', 0, now() - 3600, 'default_group', 1, 12.5, 64)");
        clickhouse.update("INSERT INTO resgroup_status_input_v7 (cluster_id, group_id, hostname, segment_id, datetime, group_name, "
                + "num_running, cpu_usage, memory_usage) VALUES (7, 6437, 'sdw1', -100, now() - 3600, 'default_group', 2, 7.5, 256)");
        // Of the two version 7 sessions, only 70 on db7 is expected in the target; 71 on 'other'
        // is not.
        clickhouse.update("INSERT INTO session_v7 (cluster_id, datetime, datname, pid, sess_id) VALUES "
                + "(7, now() - 3600, 'db7', 11, 70), (7, now() - 3600, 'other', 12, 71)");
    }

    @Test
    void exportsEachStorageVersionIntoPostgresTargetAndResumesFromItsPosition() throws Exception {
        // The target is built from the two export scripts, and the JDBC URL is formed by prefixing
        // the database name with PG.
        String name = createDatabase("s8_test_target", "stubs/migration/export_target.sql", "stubs/migration/export_target_pg.sql");
        JdbcTemplate target = connect(name);
        exportJobService.enable("0 0 * * * ? *", 2, new DatabaseConnectionDto(PG + name, "postgres", ""),
                TargetExportDatabaseType.PG, 5, 0, true, true);

        runJob(JOB);

        assertThat(lastHistory("Export job")).isEqualTo("DONE");
        // cluster:2 shows that cluster 8 is left out; query:2 and transaction:2 match the finished
        // rows on enabled databases.
        assertThat(target.queryForObject(TABLES, String.class)).isEqualTo("cluster:2 query:2 query_error:1 metric:1 "
                + "transaction:2 audit_auth:1 audit_auth_adb:1 audit_operation:1 relation_statistic:1 resgroup_config_audit:1 "
                + "resgroup_status:1 per_segment:1 resgroup_status_v7:1 per_host_v7:1 wait:1");
        // rows of different backend servers are summed
        assertThat(target.queryForObject("SELECT total_count_per_day FROM adcc.relation_statistic", Integer.class)).isEqualTo(8);
        assertThat(target.queryForList("SELECT query_id || ' ' || cluster_id || ' ' || status FROM adcc.query ORDER BY 1", String.class))
                .containsExactly("1 6 DONE", "2 7 ERROR");
        assertThat(target.queryForList("SELECT sess_id FROM adcc.session", Integer.class)).containsExactly(70);
        // one position per storage version
        JsonNode state = objectMapper.readTree(scheduler.getJobDetail(JOB).getJobDataMap().getString("job-state"));
        List<String> positions = new ArrayList<>();
        state.get("exportDtos").forEach(dto -> positions.add(dto.get("storageVersion").asText() + " "
                + dto.get("queryDto").get("lastQueryId").asText() + " " + dto.get("transactionDto").get("lastTxnId").asText()));
        // Cluster 6 contributed query 1 and transaction 1, and cluster 7 contributed query 2 and
        // transaction 2, so each version keeps its own position.
        assertThat(positions).containsExactlyInAnyOrder("ADB_6 1 1", "ADB_7 2 2");

        // the next run goes on from there
        own.update("UPDATE adcc.query SET status = 'DONE', finish_at = now() - interval '1 minute' WHERE queryid = 5");
        runJob(JOB);

        assertThat(lastHistory("Export job")).isEqualTo("DONE");
        assertThat(target.queryForList("SELECT query_id FROM adcc.query ORDER BY 1", Long.class)).containsExactly(1L, 2L, 5L);
        // audit_auth still holds one row, so the second run does not copy rows again that the
        // first run already exported.
        assertThat(target.queryForObject("SELECT count(*) FROM adcc.audit_auth", Long.class)).isEqualTo(1L);
    }

    @Test
    void exportsIntoClusterTarget() throws Exception {
        String name = createDatabase("s8_test_adb_target", "stubs/cluster/adb7.sql", "stubs/migration/export_target.sql");
        JdbcTemplate target = connect(name);
        // A target of type ADB, created from the version 7 cluster script plus the export target
        // script.
        exportJobService.enable("0 0 * * * ? *", 1000, new DatabaseConnectionDto(PG + name, "postgres", ""),
                TargetExportDatabaseType.ADB, 5, 0, false, false);

        runJob(JOB);
        // The second run works on a target already filled by the first and must still finish with
        // DONE.
        runJob(JOB);

        assertThat(lastHistory("Export job")).isEqualTo("DONE");
        // Cluster 8 is again absent from the exported clusters.
        assertThat(target.queryForList("SELECT id || ' ' || name || ' ' || version FROM adcc.cluster ORDER BY 1", String.class))
                .containsExactly("6 c6 6", "7 c7 7");
        assertThat(target.queryForList("SELECT query_id FROM adcc.query ORDER BY 1", Long.class)).contains(1L, 2L);
        // In this configuration nothing reaches resgroup_status, although the seed holds
        // resource-group input.
        assertThat(target.queryForObject("SELECT count(*) FROM adcc.resgroup_status", Long.class)).isZero();
    }

    @Test
    void migrationServiceIsToldTheTarget() throws Exception {
        List<String> requests = new ArrayList<>();
        // Port 0 makes the OS pick a free port. The handler records the method, URI and body of
        // each request and answers 200 with no body, since -1 means no content.
        HttpServer migration = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        migration.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        migration.start();
        try {
            // The instance's home page points at the local server, so resolving the migration
            // application through the mocked client leads the service there.
            InstanceInfo instance = InstanceInfo.Builder.newBuilder().setAppName("ADCC-MIGRATION")
                    .setHostName("127.0.0.1").setHomePageUrl(null, "http://127.0.0.1:" + migration.getAddress().getPort()).build();
            EurekaClient eurekaClient = mock(EurekaClient.class);
            when(eurekaClient.getApplication("ADCC-MIGRATION")).thenReturn(new Application("ADCC-MIGRATION", List.of(instance)));

            new MigrationServiceImpl(eurekaClient, Optional.empty()).update(
                    new DatabaseConnectionDto("jdbc:postgresql://127.0.0.1:5432/export_db", "exporter", "pw"), TargetExportDatabaseType.ADB);
        } finally {
            // Stopping in finally releases the port even when update throws.
            migration.stop(0);
        }

        assertThat(requests).hasSize(1);
        // The ADB target type selects the /adb suffix of the update path.
        assertThat(requests.get(0)).startsWith("POST /api/migration/update/adb ");
        // The body starts at the first '{' after the method and URI, and is parsed into a map.
        Map<String, Object> body = objectMapper.readValue(requests.get(0).substring(requests.get(0).indexOf('{')), new TypeReference<>() {
        });
        // database is expected as export_db, which is the last path segment of the JDBC URL that
        // was passed in.
        assertThat(body).containsEntry("jdbcUrl", "jdbc:postgresql://127.0.0.1:5432/export_db").containsEntry("database", "export_db")
                .containsEntry("username", "exporter").containsEntry("password", "pw");
    }
}
