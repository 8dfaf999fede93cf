/*
 * Tests resource-group monitoring for a version 6 cluster and a version 7 cluster, both registered
 * once. They are fed from two ClickHouse tables that share every column but the last. The status
 * rows sit at two instants 30 seconds apart. The latest-counter views and the history views
 * therefore both have data, and the history shows zero-filled points between the two instants.
 * Commands come from adcc.query rows matched by cluster and resource group name. Both
 * resource-group API routes are exercised: /api/clusters for version 6 and /api/clusters/v7 for
 * version 7.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;
import java.time.Instant;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The resource groups of a version 6 cluster (under /api/clusters) and a version 7 cluster
 * (under /api/clusters/v7) with their latest counters, the counter history, the history chart of a
 * metric and the commands of a group.
 */
class ResourceGroupMonitoringTest extends ClusterTestSupport {
    /**
     * 2026-01-01T00:00:00Z and 30 s later, the two runs of the resource-group statistic job.
     */
    private static final long T0 = 1767225600L;
    /**
     * T1 - T0 = 30 seconds, which with the 5-second step reported by the history gives seven
     * points: T0, T0 + 5, up to T1.
     */
    private static final long T1 = T0 + 30;
    /**
     * Both range bounds are given in epoch seconds, as the history range echoes them back.
     */
    private static final String RANGE = "?dateRange.from=" + T0 + "&dateRange.to=" + T1;
    private int r6;
    private int r7;

    @BeforeEach
    void clustersWithStatuses() {
        r6 = clusterId("r6");
        r7 = clusterId("r7");
        // Registration and ClickHouse rows persist across tests, so they are written only when no
        // cluster named r6 exists yet.
        if (jdbcTemplate.queryForObject("SELECT count(*) FROM adcc.cluster WHERE cluster_name = 'r6'", Integer.class) > 0) {
            return;
        }
        registerCluster(admin(), "r6", adb6, "postgres");
        registerCluster(admin(), "r7", adb7, "postgres");
        // Both tables share these leading columns; only the last differs, cpu for the version 6
        // table and cpu_usage for the version 7 table.
        String columns = " (cluster_id, group_id, hostname, segment_id, datetime, group_name, num_running, num_queueing, num_queued,"
                + " num_executed, total_queue_duration, ";
        // Group 6437 has two segment rows at T0 (cpu 10 and 30) and one at T1 (cpu 40); group 6438
        // appears only at T1 with cpu 5.
        clickhouse(metrics, "INSERT INTO resgroup_status_input" + columns + "cpu) VALUES"
                + " (" + r6 + ", 6437, 'sdw1', 0, toDateTime(" + T0 + "), 'default_group', 1, 0, 3, 7, 2, 10),"
                + " (" + r6 + ", 6437, 'sdw2', 1, toDateTime(" + T0 + "), 'default_group', 1, 0, 3, 7, 2, 30),"
                + " (" + r6 + ", 6437, 'sdw1', 0, toDateTime(" + T1 + "), 'default_group', 2, 1, 5, 10, 7, 40),"
                + " (" + r6 + ", 6438, 'sdw1', 0, toDateTime(" + T1 + "), 'admin_group', 0, 0, 0, 4, 0, 5)");
        clickhouse(metrics, "INSERT INTO resgroup_status_input_v7" + columns + "cpu_usage) VALUES"
                + " (" + r7 + ", 6437, 'sdw1', -100, toDateTime(" + T1 + "), 'default_group', 3, 2, 6, 9, 1, 12.5)");
    }

    @Test
    void listsGroupsWithTheirLatestCountersAndTheCounterHistory() {
        Caller admin = admin();
        // The latest counters are the T1 rows, in epoch milliseconds; sorting by name puts
        // admin_group before default_group, and lastUpdateTime is T1 as well.
        assertThat(json(admin.get("/api/clusters/" + r6 + "/resource-groups?sortColumn=resourceGroup")).toString())
                .isEqualTo("{\"resourceGroups\":[{\"groupId\":6438,\"resourceGroup\":\"admin_group\",\"runningQueries\":0,"
                        + "\"queueingQueries\":0,\"queuedQueries\":0,\"executedQueries\":4,\"totalQueuedDuration\":0,\"datetime\":" + T1 * 1000
                        + "},{\"groupId\":6437,\"resourceGroup\":\"default_group\",\"runningQueries\":2,\"queueingQueries\":1,"
                        + "\"queuedQueries\":5,\"executedQueries\":10,\"totalQueuedDuration\":7,\"datetime\":" + T1 * 1000
                        + "}],\"lastUpdateTime\":" + T1 * 1000 + "}");
        // The name filter ignores case, so DEFAULT finds default_group.
        assertThat(json(admin.get("/api/clusters/" + r6 + "/resource-groups?resourceGroup=DEFAULT")).findValuesAsText("groupId"))
                .containsExactly("6437");
        assertThat(json(admin.get("/api/clusters/v7/" + r7 + "/resource-groups")).findValuesAsText("runningQueries"))
                .containsExactly("3");
        // At T0 the two segment rows both show 1 running query, yet the point is 1, not 2; the
        // five points between T0 and T1 have no rows and are reported as 0.
        assertThat(json(admin.get("/api/clusters/" + r6 + "/resource-groups/counters" + RANGE + "&groupIds=6437")).toString())
                .isEqualTo("{\"range\":{\"startTime\":" + T0 + ",\"endTime\":" + T1 + ",\"stepSize\":5},\"counters\":[{\"groupId\":6437,"
                        + "\"runningQueries\":[1,0,0,0,0,0,2],\"queueingQueries\":[0,0,0,0,0,0,1],\"queuedQueries\":[3,0,0,0,0,0,5],"
                        + "\"executedQueries\":[7,0,0,0,0,0,10]}]}");
        // ClickHouse 18.16 knows no ILIKE (the v7 name filter) and takes no collection bound to IN (?)
        // (the v7 history)
        assertThat(admin.get("/api/clusters/v7/" + r7 + "/resource-groups?resourceGroup=def").statusCode()).isEqualTo(500);
        assertThat(admin.get("/api/clusters/v7/" + r7 + "/resource-groups/counters" + RANGE + "&groupIds=6437").statusCode())
                .isEqualTo(500);
        // The resource-group list is forbidden for viewer.
        assertThat(new Caller().login("viewer", "viewer-pass1").get("/api/clusters/" + r6 + "/resource-groups").statusCode())
                .isEqualTo(403);
    }

    @Test
    void chartsAMetricOfTheClustersVersion() {
        Caller admin = admin();
        // 20.0 at T0 matches the mean of the two segments' 10 and 30; the other points follow the
        // same zero-filled seven-step grid as the counters.
        assertThat(json(admin.get("/api/clusters/" + r6 + "/resource-groups/metrics/cpu" + RANGE + "&groupIds=6437,6438")).toString())
                .isEqualTo("[{\"groupId\":6437,\"metrics\":[20.0,0.0,0.0,0.0,0.0,0.0,40.0]},"
                        + "{\"groupId\":6438,\"metrics\":[0.0,0.0,0.0,0.0,0.0,0.0,5.0]}]");
        // cpuUsage on the version 6 cluster returns an empty list instead of 400, unlike the
        // unknown metric foo below.
        assertThat(json(admin.get("/api/clusters/" + r6 + "/resource-groups/metrics/cpuUsage" + RANGE + "&groupIds=6437")).toString())
                .isEqualTo("[]");
        HttpResponse<String> unknown = admin.get("/api/clusters/" + r6 + "/resource-groups/metrics/foo" + RANGE + "&groupIds=6437");
        assertThat(unknown.statusCode()).isEqualTo(400);
        assertThat(json(unknown).get("message").asText()).startsWith("The specified metric [foo] does not exist");
        // reaches the v7 handler, whose IN (?) ClickHouse 18.16 refuses
        assertThat(admin.get("/api/clusters/v7/" + r7 + "/resource-groups/metrics/cpuUsage" + RANGE + "&groupIds=6437").statusCode())
                .isEqualTo(500);
    }

    @Test
    void listsTheCommandsOfAGroup() {
        // rg-1 and rg-2 are default_group on r6, rg-3 is admin_group on r6, and rg-4 is
        // default_group on r7; only rg-1 has a planner, a submit time and an sql id.
        jdbcTemplate.update("INSERT INTO adcc.query (pid, label, status, cluster, resource_group, querytext, planner, submitted, sql_id)"
                + " VALUES (1, 'rg-1', 'RUNNING', ?, 'default_group', 'SELECT 1', 'ORCA', '2026-01-01 10:00:00', 11),"
                + " (1, 'rg-2', 'QUEUED', ?, 'default_group', 'INSERT INTO t VALUES (1)', NULL, NULL, NULL),"
                + " (1, 'rg-3', 'RUNNING', ?, 'admin_group', 'SELECT 3', NULL, NULL, NULL),"
                + " (1, 'rg-4', 'RUNNING', ?, 'default_group', 'SELECT 4', NULL, NULL, NULL)", r6, r6, r6, r7);
        Caller admin = admin();
        // Group 6437 is default_group in the seeded status rows, so its commands are default_group
        // queries on r6, not rg-3 or the r7 query.
        String commands = "/api/clusters/" + r6 + "/resource-groups/6437/commands";
        JsonNode all = json(admin.get(commands + "?sortColumn=label"));
        assertThat(all.findValuesAsText("label")).containsExactly("rg-1", "rg-2");
        // submitted comes back as epoch milliseconds and sqlId as a string.
        assertThat(all.get(0).toString()).isEqualTo("{\"id\":1,\"label\":\"rg-1\",\"queryText\":\"SELECT 1\",\"status\":\"RUNNING\","
                + "\"planner\":\"ORCA\",\"submitted\":" + Instant.parse("2026-01-01T10:00:00Z").toEpochMilli() + ",\"sqlId\":\"11\"}");
        assertThat(json(admin.get(commands + "?statuses=QUEUED")).findValuesAsText("label")).containsExactly("rg-2");
        // The text filter ignores case: "select" matches rg-1, while rg-2 is an INSERT.
        assertThat(json(admin.get(commands + "?text=select")).findValuesAsText("label")).containsExactly("rg-1");
        // The version 7 route looks only at r7, so it finds rg-4.
        assertThat(json(admin.get("/api/clusters/v7/" + r7 + "/resource-groups/6437/commands")).findValuesAsText("label"))
                .containsExactly("rg-4");
        // pid is not a sortable column here, so the request is a 400; an unknown group id is a 404
        // with the message below.
        assertThat(admin.get(commands + "?sortColumn=pid").statusCode()).isEqualTo(400);
        HttpResponse<String> unknown = admin.get("/api/clusters/" + r6 + "/resource-groups/9999/commands");
        assertThat(unknown.statusCode()).isEqualTo(404);
        assertThat(json(unknown).get("message").asText()).isEqualTo("Resource group 9999 not found");
    }
}
