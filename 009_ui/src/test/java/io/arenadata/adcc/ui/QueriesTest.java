/*
 * Tests the /api/queries endpoints against a fixture of six queries on a version 6 cluster
 * registered once per JVM. The fixture also holds plan nodes, node counters and cluster, segment
 * and spill metrics. Each test gets its own plaintext gRPC channel to the application's
 * UICacheService. Through that channel it plays the collector: it reads which queries the UI is
 * watching and pushes status and spill updates. HTTP reads then show those pushed values, while
 * adcc.query keeps what was inserted, so the tests can tell cache data from stored data.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;

import ADBCC.UI.UICacheServiceGrpc;
import ADBCC.UI.UIModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.protobuf.Empty;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lognet.springboot.grpc.context.LocalRunningGrpcPort;

/**
 * /api/queries: monitor and history lists, details kept current by the collector's
 * UICacheService pushes, counters, statuses, system and segment metrics with spills, column schema,
 * clusters and comments, on queries of a registered version 6 cluster.
 */
class QueriesTest extends ClusterTestSupport {
    /**
     * Static so it outlives the per-test instances JUnit creates; 0 means the cluster and fixture
     * rows have not been inserted yet, and any other value is the registered cluster id.
     */
    private static int q6;

    /**
     * Port of the gRPC server started with the application context, injected so the stub reaches
     * the same server the UI uses.
     */
    @LocalRunningGrpcPort
    int grpcPort;

    private ManagedChannel channel;
    private UICacheServiceGrpc.UICacheServiceBlockingStub ui;

    @BeforeEach
    void queries() {
        // The channel and stub are built before the guard, so every test, including those that
        // skip the inserts, gets a fresh connection; close() shuts it after each test.
        channel = ManagedChannelBuilder.forAddress("127.0.0.1", grpcPort).usePlaintext().build();
        ui = UICacheServiceGrpc.newBlockingStub(channel);
        if (q6 != 0) {
            return;
        }
        // registerCluster returns the new cluster id, which the six ? placeholders below bind to
        // every query row.
        q6 = registerCluster(admin(), "q6", adb6, "postgres");
        // Statuses split the rows into active (801, 802 and 806 RUNNING, 803 QUEUED) and finished
        // (804 DONE, 805 ERROR); viewer owns only 802, and 806 alone names root node 1.
        jdbcTemplate.update("""
                INSERT INTO adcc.query (queryid, label, status, pid, submitted, run_at, finish_at, username, database, planner,
                    querytext, cluster, session_id, sql_id, tags, root_node) VALUES
                (801, 'q-801', 'RUNNING', 1801, now() - interval '2 minute', now() - interval '2 minute', NULL, 'alice', 'postgres',
                    'ORCA', 'SELECT * FROM sales', ?, 81, 9001, '{"app":"etl"}', NULL),
                (802, 'q-802', 'RUNNING', 1802, now(), now(), NULL, 'viewer', 'postgres', 'LEGACY', 'SELECT 2', ?, 82, NULL, NULL, NULL),
                (803, 'q-803', 'QUEUED', 1803, now(), NULL, NULL, 'carol', 'postgres', 'ORCA', 'SELECT 3', ?, 83, NULL, NULL, NULL),
                (804, 'q-804', 'DONE', 1804, now() - interval '2 hour', now() - interval '2 hour', now() - interval '1 hour', 'alice',
                    'postgres', 'ORCA', 'SELECT * FROM sales JOIN orders USING (id)', ?, 84, NULL, NULL, NULL),
                (805, 'q-805', 'ERROR', 1805, now() - interval '2 hour', now() - interval '2 hour', now() - interval '1 hour', 'bob',
                    'postgres', 'ORCA', 'DELETE FROM orders', ?, 85, NULL, NULL, NULL),
                (806, 'q-806', 'RUNNING', 1806, now(), now(), NULL, 'alice', 'postgres', 'ORCA', 'SELECT 6', ?, 86, NULL, NULL, 1)
                """, q6, q6, q6, q6, q6, q6);
        // Query 806 has a Hash Join (node 1, estimated 200 rows, still EXECUTING) over a finished
        // Seq Scan (node 2); 804 scans only sales and 805 only orders.
        jdbcTemplate.update("""
                INSERT INTO adcc.node (queryid, nodeid, estimated, cost, state, children, nodetype, relation, schema, slice_id) VALUES
                (804, 1, 10, 5, 'FINISHED', '{}', 'Seq Scan', 'sales', 'public', 0),
                (805, 1, 10, 5, 'FINISHED', '{}', 'Seq Scan', 'orders', 'public', 0),
                (806, 1, 200, 10, 'EXECUTING', '{2}', 'Hash Join', 'sales', 'public', 0),
                (806, 2, 10, 30, 'FINISHED', '{}', 'Seq Scan', '', '', 1)""");
        // Two segments report 40 and 60 tuples for node 1 of query 806, 100 in total, which the
        // details later show against the estimate of 200.
        jdbcTemplate.update("INSERT INTO adcc.node_metric (queryid, nodeid, content, count) VALUES (806, 1, 0, 40), (806, 1, 1, 60)");
        // The API reports read averages of 300 and 10 for these rows, a fifteenth of the stored
        // 4500 and 150; segment read bytes are scaled the same way (3000 becomes 200).
        jdbcTemplate.update("""
                INSERT INTO adcc.cluster_query_metric (queryid, cpu_usage_percent_avg, cpu_usage_percent_skew, read_bytes_avg,
                    read_bytes_total, mem_avg) VALUES (801, 50, 20, 4500, 90000, 1024), (804, 10, 0, 150, 300, 64)""");
        jdbcTemplate.update("INSERT INTO adcc.cluster_spill_metric (queryid, spill, spill_hosts) VALUES (801, 5120, 5120)");
        jdbcTemplate.update("""
                INSERT INTO adcc.segment_query_metric (queryid, seg_id, hostname, cpu_usage_percent, read_bytes, write_bytes, mem, vmem)
                VALUES (801, 0, 'sdw1', 40, 3000, 1500, 100, 200), (801, 1, 'sdw2', 60, 6000, 0, 300, 400),
                       (804, 0, 'sdw1', 10, 150, 0, 64, 128)""");
        // Only the finished query 804 has stored segment spills; spills of the running 801 arrive
        // through a gRPC push in systemAndSegmentMetricsWithSpills.
        jdbcTemplate.update("INSERT INTO adcc.segment_spill_metric (queryid, seg_id, size, num_files) VALUES (804, 0, 2048, 3)");
    }

    @AfterEach
    void close() {
        // shutdownNow because each test builds a new channel in queries() and nothing reuses it.
        channel.shutdownNow();
    }

    @Test
    void listsTheMonitorAndTheHistoryWithFilters() {
        Caller admin = admin();
        // The monitor returns only active queries, so 804 and 805 are absent; its running counter
        // is 3 (801, 802 and 806), since 803 is QUEUED.
        JsonNode monitor = json(admin.write("POST", "/api/queries/monitor", body(Map.of("sortColumn", "label"))));
        assertThat(ids(monitor.get("queries"))).containsExactly(801, 802, 803, 806);
        assertThat(monitor.get("counters").get("running").asInt()).isEqualTo(3);
        JsonNode q801 = monitor.get("queries").get(0);
        assertThat(q801.get("cluster").get("name").asText()).isEqualTo("q6");
        assertThat(q801.get("planner").asText()).isEqualTo("ORCA");
        assertThat(q801.get("tags").get("app").asText()).isEqualTo("etl");
        // run_at is two minutes back, so at least 120 seconds must have elapsed.
        assertThat(q801.get("runTime").asLong()).isGreaterThanOrEqualTo(120);
        assertThat(q801.get("systemMetrics").get("readBytesAvg").asDouble()).isEqualTo(300);
        assertThat(q801.get("systemMetrics").get("spillHosts").asLong()).isEqualTo(5120);
        // Matching ignores case: "FROM SALES" finds 801, while 804 also reads FROM sales but is
        // finished and so never appears in the monitor.
        assertThat(ids(json(admin.write("POST", "/api/queries/monitor", body(Map.of("queryText", "FROM SALES")))).get("queries")))
                .containsExactly(801);
        assertThat(ids(json(admin.write("POST", "/api/queries/monitor", body(Map.of("statuses", List.of("QUEUED"))))).get("queries")))
                .containsExactly(803);
        // Among the active queries the session ids are 81, 82, 83 and 86; descending order with
        // limit 2 keeps 86 and 83, that is queries 806 and 803.
        assertThat(ids(json(admin.write("POST", "/api/queries/monitor",
                body(Map.of("sortColumn", "sessionId", "sortDirection", "DESC", "limit", 2)))).get("queries")))
                .containsExactly(806, 803);
        // a user who may see only his own queries
        JsonNode own = json(new Caller().login("viewer", "viewer-pass1").write("POST", "/api/queries/monitor", "{}"));
        // Visibility and the counter both shrink to viewer's own query: only 802 shows and running
        // is 1.
        assertThat(ids(own.get("queries"))).containsExactly(802);
        assertThat(own.get("counters").get("running").asInt()).isEqualTo(1);

        // History returns a bare array rather than an object with queries and counters, and it
        // holds only the finished 804 and 805.
        assertThat(ids(json(admin.write("POST", "/api/queries/history", body(Map.of("sortColumn", "label"))))))
                .containsExactly(804, 805);
        assertThat(ids(json(admin.write("POST", "/api/queries/history", body(Map.of("sortColumn", "status"))))))
                .containsExactly(804, 805);
        assertThat(ids(json(admin.write("POST", "/api/queries/monitor", body(Map.of("sortColumn", "status")))).get("queries")).get(0))
                .isEqualTo(803);
        // The relation and schema filters match plan nodes, not query text: 804's text joins
        // orders but its only node scans sales, so only 805 matches.
        assertThat(ids(json(admin.write("POST", "/api/queries/history", body(Map.of("relation", "orders", "schema", "public"))))))
                .containsExactly(805);
        JsonNode history = json(admin.write("POST", "/api/queries/history", body(Map.of("username", "alice"))));
        assertThat(ids(history)).containsExactly(804);
        // For 804 the stored read average of 150 becomes 10, and a finished query carries a
        // finishAt.
        assertThat(history.get(0).get("systemMetrics").get("readBytesAvg").asDouble()).isEqualTo(10);
        assertThat(history.get(0).get("finishAt").isNull()).isFalse();

        // criteria values the validators refuse
        HttpResponse<String> finished = admin.write("POST", "/api/queries/monitor", body(Map.of("statuses", List.of("DONE"))));
        assertThat(finished.statusCode()).isEqualTo(400);
        assertThat(finished.body()).contains("Invalid values: [DONE]");
        assertThat(admin.write("POST", "/api/queries/history", body(Map.of("sortColumn", "bogus"))).statusCode()).isEqualTo(400);
    }

    @Test
    void detailsOfARunningQueryFollowTheCollectorsUpdates() {
        Caller admin = admin();
        JsonNode details = json(admin.get("/api/queries/806"));
        assertThat(details.get("status").asText()).isEqualTo("RUNNING");
        assertThat(details.get("mayKill").asBoolean()).isTrue();
        // 0.75 matches the plain mean of node 1 at 50 percent and the finished node 2 at 100
        // percent; a cost-weighted mean would give 0.875.
        assertThat(details.get("overallProgress").asDouble()).isEqualTo(0.75);
        assertThat(details.get("plan")).hasSize(2);
        JsonNode join = StreamSupport.stream(details.get("plan").spliterator(), false)
                .filter(node -> node.get("id").asInt() == 1).findFirst().orElseThrow();
        // Node 1 is root because the query row's root_node is 1; tuplesCount 100 is 40 + 60, and
        // progress 50 is 100 of the estimated 200.
        assertThat(join.get("root").asBoolean()).isTrue();
        assertThat(join.get("tuplesCount").asLong()).isEqualTo(100);
        assertThat(join.get("progress").asLong()).isEqualTo(50);
        // the read put the query into the details cache, which the collector now asks about
        UIModel.ActiveRecords.QueryId id = UIModel.ActiveRecords.QueryId.newBuilder().setLabel("q-806").setCluster(q6).setPid(1806).build();
        assertThat(ui.getActive(Empty.getDefaultInstance()).getQueryIdList()).contains(id);

        // The push carries finishAt in seconds, and the details report it in milliseconds, as
        // checked below.
        long finishAt = System.currentTimeMillis() / 1000;
        // The update lists 806 as still active and pushes a DONE status for its label, which the
        // next details read returns.
        ui.update(UIModel.RequestUpdate.newBuilder()
                .setActiveQueries(UIModel.ActiveRecords.newBuilder().addQueryId(id))
                .setUpdates(UIModel.Updates.newBuilder().setQueryUpdates(UIModel.QueryUpdates.newBuilder()
                        .addQueryUpdate(UIModel.QueryUpdates.QueryUpdate.newBuilder().setQueryLabel("q-806").setStatus("DONE")
                                .setFinishAt(finishAt))))
                .build());
        details = json(admin.get("/api/queries/806"));
        assertThat(details.get("status").asText()).isEqualTo("DONE");
        assertThat(details.get("finishAt").asLong()).isEqualTo(finishAt * 1000);
        // The pushed status reaches only the details cache: the stored row still says RUNNING.
        assertThat(jdbcTemplate.queryForObject("SELECT status::text FROM adcc.query WHERE queryid = 806", String.class))
                .isEqualTo("RUNNING");

        // a user who may see only his own queries
        Caller viewer = new Caller().login("viewer", "viewer-pass1");
        // Another user's query is forbidden for viewer, including its system metrics.
        assertThat(viewer.get("/api/queries/806").statusCode()).isEqualTo(403);
        assertThat(viewer.get("/api/queries/806/system-metrics").statusCode()).isEqualTo(403);
        assertThat(json(viewer.get("/api/queries/802")).get("mayKill").asBoolean()).isTrue();
        // An unknown query id gets 400, not 404.
        assertThat(admin.get("/api/queries/999").statusCode()).isEqualTo(400);
    }

    @Test
    void countersStatusesSchemaAndClusters() {
        Caller admin = admin();
        assertThat(json(admin.get("/api/queries/counters")).get("running").asInt()).isEqualTo(3);
        assertThat(json(new Caller().login("viewer", "viewer-pass1").get("/api/queries/counters")).get("running").asInt())
                .isEqualTo(1);
        JsonNode statuses = json(admin.get("/api/queries/statuses"));
        // Both status lists are checked in full and in order, so adding or reordering a status
        // fails this test.
        assertThat(statuses.get("active").toString()).isEqualTo("[\"QUEUED\",\"RUNNING\",\"WAITING\",\"BLOCKED\",\"CANCELLING\",\"IDLE_TRANSACTION\"]");
        assertThat(statuses.get("finished").toString()).isEqualTo("[\"DONE\",\"CANCELLED\",\"ERROR\",\"UNKNOWN\"]");

        JsonNode schema = json(admin.get("/api/queries/schema/QUERY_HISTORY"));
        assertThat(schema.get("columns").findValuesAsText("name")).contains("label", "runTime", "finishAt");
        assertThat(schema.get("groups")).isNotEmpty();
        // An unknown table name in the schema path is a 400.
        assertThat(admin.get("/api/queries/schema/NO_SUCH_TABLE").statusCode()).isEqualTo(400);

        // Cluster 1 named c1 is listed alongside the cluster q6 registered by this class.
        assertThat(json(admin.get("/api/queries/clusters")).toString())
                .contains("{\"id\":1,\"name\":\"c1\"}", "{\"id\":" + q6 + ",\"name\":\"q6\"}");
    }

    @Test
    void systemAndSegmentMetricsWithSpills() {
        Caller admin = admin();
        // Query 801 reports its stored cluster metrics; read 4500 becomes 300. needRefresh is true
        // for this running query and false for the finished 804.
        JsonNode metrics = json(admin.get("/api/queries/801/system-metrics"));
        assertThat(metrics.get("cpuAvg").asDouble()).isEqualTo(50);
        assertThat(metrics.get("cpuSkew").asDouble()).isEqualTo(20);
        assertThat(metrics.get("readAvg").asDouble()).isEqualTo(300);
        assertThat(metrics.get("spillHosts").asLong()).isEqualTo(5120);
        assertThat(metrics.get("needRefresh").asBoolean()).isTrue();
        assertThat(json(admin.get("/api/queries/804/system-metrics")).get("needRefresh").asBoolean()).isFalse();

        // the running query's spills come from the collector's pushes; segment 0 has none
        ui.update(UIModel.RequestUpdate.newBuilder().setUpdates(UIModel.Updates.newBuilder()
                .setQuerySpillUpdates(UIModel.QuerySpillUpdates.newBuilder()
                        .addQuerySpillUpdate(UIModel.QuerySpillUpdates.QuerySpillUpdate.newBuilder().setQueryLabel("q-801")
                                .addSpills(UIModel.QuerySpillUpdates.QuerySpillUpdate.Spill.newBuilder()
                                        .setSegId(1).setSpillSize(4096).setNumFiles(1)))))
                .build());
        // Descending spillSize puts segment 1 (4096) first and segment 0 last, whose spill is null
        // and whose read bytes are 3000 scaled to 200.
        JsonNode segments = json(admin.get("/api/queries/801/segment-system-metrics?sortColumn=spillSize&sortDirection=desc"));
        assertThat(segments.get("needRefresh").asBoolean()).isTrue();
        JsonNode rows = segments.get("segmentSystemMetricsDtoCollection");
        assertThat(rows.findValuesAsText("segmentId")).containsExactly("1", "0");
        assertThat(rows.get(0).get("spillSize").asLong()).isEqualTo(4096);
        assertThat(rows.get(1).get("spillSize").isNull()).isTrue();
        assertThat(rows.get(1).get("readBytes").asDouble()).isEqualTo(200);
        // The hostname filter ignores case, so SDW2 finds segment 1 on sdw2.
        assertThat(json(admin.get("/api/queries/801/segment-system-metrics?hostname=SDW2")).get("segmentSystemMetricsDtoCollection")
                .findValuesAsText("segmentId")).containsExactly("1");
        // a finished query's spills as the collector stored them
        JsonNode stored = json(admin.get("/api/queries/804/segment-system-metrics"));
        assertThat(stored.get("needRefresh").asBoolean()).isFalse();
        assertThat(stored.get("segmentSystemMetricsDtoCollection").get(0).get("spillSize").asLong()).isEqualTo(2048);
        assertThat(admin.get("/api/queries/801/segment-system-metrics?sortColumn=bogus").statusCode()).isEqualTo(400);
    }

    @Test
    void aCommentIsSetShownInTheHistoryAndDeleted() {
        Caller admin = admin();
        // Setting a comment returns 204, and the history comment filter "slow" matches "Slow join"
        // regardless of case.
        assertThat(admin.write("PUT", "/api/queries/804/comment", "{\"comment\":\"Slow join\"}").statusCode()).isEqualTo(204);
        JsonNode commented = json(admin.write("POST", "/api/queries/history", body(Map.of("comment", "slow"))));
        assertThat(ids(commented)).containsExactly(804);
        assertThat(commented.get(0).get("comment").asText()).isEqualTo("Slow join");
        assertThat(json(admin.get("/api/queries/804")).get("comment").asText()).isEqualTo("Slow join");

        // viewer may not comment on alice's query (403), and commenting on an unknown query gives
        // 400.
        assertThat(new Caller().login("viewer", "viewer-pass1").write("PUT", "/api/queries/804/comment", "{\"comment\":\"mine\"}")
                .statusCode()).isEqualTo(403);
        assertThat(admin.write("PUT", "/api/queries/999/comment", "{\"comment\":\"none\"}").statusCode()).isEqualTo(400);

        // Deleting returns 204 and removes the row from adcc.query_comment, so the filter finds
        // nothing.
        assertThat(admin.write("DELETE", "/api/queries/804/comment", null).statusCode()).isEqualTo(204);
        assertThat(json(admin.write("POST", "/api/queries/history", body(Map.of("comment", "slow"))))).isEmpty();
        assertThat(jdbcTemplate.queryForObject("SELECT count(*) FROM adcc.query_comment", Integer.class)).isZero();
    }

    /**
     * Collects the id field of each element, for the monitor's queries array and for the history's
     * bare array alike.
     */
    private static List<Integer> ids(final JsonNode queries) {
        return StreamSupport.stream(queries.spliterator(), false).map(query -> query.get("id").asInt()).toList();
    }
}
