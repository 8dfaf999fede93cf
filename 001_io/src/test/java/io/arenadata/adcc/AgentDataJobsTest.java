/*
 * Drives the collector end to end through two gRPC stubs: agent for what an agent sends, updates
 * for status changes. It then reads the resulting rows back from PostgreSQL through jdbcTemplate
 * and from ClickHouse through clickhouseJdbcTemplate. Checks that data was stored sit inside
 * eventually, since rows appear after the call returns; checks that data is absent follow settle
 * instead. Every stamp is T plus a few seconds. The message builders at the bottom fix usernames,
 * databases, pids and resource groups that the assertions compare against.
 */
package io.arenadata.adcc;

import ADBCC.adccService.AdccServiceModel.ClusterArchivedRequest;
import ADBCC.adccService.AdccServiceModel.MetricCounters;
import ADBCC.adccService.AdccServiceModel.NodeMetrics;
import ADBCC.adccService.AdccServiceModel.NodeStatuses;
import ADBCC.adccService.AdccServiceModel.Plans;
import ADBCC.adccService.AdccServiceModel.Queries;
import ADBCC.adccService.AdccServiceModel.QueryStatuses;
import ADBCC.adccService.AdccServiceModel.ShortQueryGroup;
import ADBCC.adccService.AdccServiceModel.TransactionResourceGroups;
import ADBCC.adccService.AdccServiceModel.TransactionStatuses;
import ADBCC.adccService.AdccServiceModel.WaitStatusSnapshot;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.SpillMetricCollectionMode;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.SpillMetricCollectionModeUpdateRequest;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.TxnId;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.UpdateQueryStatusRequest;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.UpdateQueryStatusesRequest;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.UpdateTransactionStatusRequest;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.UpdateTransactionStatusesRequest;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.UpdateWaitEventRequest;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.UpdateWaitEventsRequest;
import ADBCC.agent.Plan;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.Query;
import ADBCC.agent.QueryId;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;
import ADBCC.agent.Vxid;

import com.github.luben.zstd.Zstd;
import com.google.protobuf.ByteString;
import com.google.protobuf.Empty;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * What an agent (AdccService) and the scheduler or UI (AdccUpdateService) send over
 * gRPC ends up in PostgreSQL and ClickHouse; data of archived or unknown clusters is dropped. Each
 * test uses its own tmid, so its queries and transactions are its own.
 */
class AgentDataJobsTest extends CollectorTestSupport {
    /**
     * Base epoch second for every stamp. Rows are compared against T plus offsets, and waits()
     * prints it raw as 1700000000.
     */
    private static final long T = 1_700_000_000L;

    /**
     * Spring evaluates this before the application context starts, so the database settings
     * registered through createDatabases are what the collector under test connects to.
     */
    @DynamicPropertySource
    static void databases(DynamicPropertyRegistry registry) throws Exception {
        createDatabases(registry);
    }

    @Test
    void queriesPlansStatusesAndNodeMetricsAreStored() {
        // The first argument of queryId is the tmid that statuses(1) and the tm_id filters select
        // on. The assertions expect q1's label to sort before q2's.
        QueryId q1 = queryId(1, 1, 1);
        QueryId q2 = queryId(1, 2, 1);
        // q1 sends plain text and key=value tags separated by semicolons, stored as the JSON
        // object shown below. q2 sends only zstd-compressed text, which must come back
        // decompressed as "select 2", and no tags, so its tags column is null.
        agent.createQueries(Queries.newBuilder().setCluster(ACTIVE)
                .addData(query(q1, 101).setText("select 1").setTags("app=etl;owner=bi"))
                .addData(query(q2, 102).setCompressedText(zstd("select 2")))
                .build());
        // New queries start as QUEUED, with pid and username taken from the Query message.
        eventually(() -> assertThat(jdbcTemplate.queryForList(
                "SELECT label, status::text, pid, username, querytext, tags::text FROM adcc.query WHERE tm_id = 1 ORDER BY label"))
                .containsExactly(
                        Map.of("label", label(q1, ACTIVE), "status", "QUEUED", "pid", 101, "username", "alice",
                                "querytext", "select 1", "tags", "{\"app\": \"etl\", \"owner\": \"bi\"}"),
                        row("label", label(q2, ACTIVE), "status", "QUEUED", "pid", 102, "username", "alice",
                                "querytext", "select 2", "tags", null)));

        // q1's plan names ORCA; q2 sets no planner and is expected as LEGACY. Node 1 has total
        // cost 10 and a child, node 2, with total cost 4.
        agent.createPlans(Plans.newBuilder().setCluster(ACTIVE)
                .addData(plan(q1, "Gather Motion").setPlanner(Plan.Planner.ORCA)
                        .addPlan(Plan.Node.newBuilder().setNodeId(1).setNodeType("Gather Motion").setTotalCost(10).addChildren(2))
                        .addPlan(Plan.Node.newBuilder().setNodeId(2).setNodeType("Seq Scan").setTotalCost(4).setSliceId(1)
                                .setRelation("t1").setRelationSchema("public")))
                .addData(plan(q2, "Seq Scan")
                        .addPlan(Plan.Node.newBuilder().setNodeId(1).setNodeType("Seq Scan").setSliceId(1)
                                .setRelation("t2").setRelationSchema("public")))
                .build());
        eventually(() -> {
            assertThat(jdbcTemplate.queryForList("SELECT label, planner::text, plantext, root_node FROM adcc.query WHERE tm_id = 1 ORDER BY label"))
                    .containsExactly(
                            Map.of("label", label(q1, ACTIVE), "planner", "ORCA", "plantext", "Gather Motion", "root_node", 1),
                            Map.of("label", label(q2, ACTIVE), "planner", "LEGACY", "plantext", "Seq Scan", "root_node", 1));
            // The stored cost is a node's own share: node 1 keeps 10 minus its child's 4, which is
            // 6.0, while leaf node 2 keeps 4.0. Both nodes start in INITIALIZE.
            assertThat(nodes(q1)).containsExactly("1 INITIALIZE 6.0 {2}", "2 INITIALIZE 4.0 {}");
            // Each plan node naming a relation adds one read by the plan's username, so t1 and t2
            // each count 1 for alice.
            assertThat(jdbcTemplate.queryForList("SELECT relation, username, total_count_per_day FROM adcc.relation_statistic "
                    + "WHERE cluster = 1 AND relation IN ('t1', 't2') ORDER BY relation"))
                    .containsExactly(Map.of("relation", "t1", "username", "alice", "total_count_per_day", 1L),
                            Map.of("relation", "t2", "username", "alice", "total_count_per_day", 1L));
        });

        agent.updateQueries(QueryStatuses.newBuilder().setCluster(ACTIVE)
                .addData(status(q1, Query.QueryStatus.Status.RUNNING, T + 5))
                .addData(status(q2, Query.QueryStatus.Status.RUNNING, T + 5))
                .build());
        // Two statuses for node 2 arrive in one batch, and the later FINISHED at T + 8 must win
        // over EXECUTING at T + 6.
        agent.updatePlans(NodeStatuses.newBuilder().setCluster(ACTIVE)
                .addData(nodeStatus(q1, 2, Plan.Node.NodeStatus.Status.EXECUTING, T + 6))
                .addData(nodeStatus(q1, 2, Plan.Node.NodeStatus.Status.FINISHED, T + 8))
                .build());
        // Tuple counts per segment are kept as separate node_metric rows keyed by content: 40 for
        // segment 0 and 60 for segment 1.
        agent.createNodeMetrics(NodeMetrics.newBuilder().setCluster(ACTIVE)
                .addData(Plan.Node.NodeMetric.newBuilder().setQueryId(q1).setNodeId(2).setSegId(0).setTuplesCount(40))
                .addData(Plan.Node.NodeMetric.newBuilder().setQueryId(q1).setNodeId(2).setSegId(1).setTuplesCount(60))
                .build());
        eventually(() -> {
            assertThat(statuses(1)).containsExactly("RUNNING", "RUNNING");
            assertThat(nodes(q1)).containsExactly("1 INITIALIZE 6.0 {2}", "2 FINISHED 4.0 {}");
            assertThat(jdbcTemplate.queryForList("SELECT content, count FROM adcc.node_metric m JOIN adcc.query q USING (queryid) "
                    + "WHERE q.label = ? ORDER BY content", label(q1, ACTIVE)))
                    .containsExactly(Map.of("content", 0, "count", 40L), Map.of("content", 1, "count", 60L));
        });

        // ENDED is stored as DONE. run_time is 5 because both queries went RUNNING at T + 5 and
        // finish at T + 10. q1 takes admin_group from its status, while q2 names none and keeps
        // default_group from creation.
        agent.updateQueries(QueryStatuses.newBuilder().setCluster(ACTIVE)
                .addData(status(q1, Query.QueryStatus.Status.ENDED, T + 10).setResourceGroupName("admin_group"))
                .addData(status(q2, Query.QueryStatus.Status.ERROR, T + 10).setErrorMsg("division by zero").setSegId(1).setSliceId(1))
                .build());
        eventually(() -> {
            assertThat(jdbcTemplate.queryForList("SELECT status::text, resource_group, run_time, "
                    + "extract(epoch FROM finish_at)::bigint AS finish FROM adcc.query WHERE tm_id = 1 ORDER BY label"))
                    .containsExactly(Map.of("status", "DONE", "resource_group", "admin_group", "run_time", 5L, "finish", T + 10),
                            Map.of("status", "ERROR", "resource_group", "default_group", "run_time", 5L, "finish", T + 10));
            // The error's segment, slice and message land in query_error, joined back to the query
            // by queryid.
            assertThat(jdbcTemplate.queryForList("SELECT seg_id, slice_id, message FROM adcc.query_error e JOIN adcc.query q USING (queryid) "
                    + "WHERE q.label = ?", label(q2, ACTIVE)))
                    .containsExactly(Map.of("seg_id", 1, "slice_id", 1, "message", "division by zero"));
            // the node of the failed slice ends in ERROR
            assertThat(nodes(q2)).containsExactly("1 ERROR 0.0 {}");
        });
    }

    @Test
    void transactionsAndResourceGroupsAreStoredAndAnAbortEndsItsQueries() {
        // transaction() sets pid 600 + ssid and backend 4, so these transactions have pids 621 and
        // 622 with lxids 81 and 82. Only the first carries tags.
        agent.createOrUpdateTxns(TransactionStatuses.newBuilder().setCluster(ACTIVE)
                .addData(transaction(2, 21, 81, TransactionStatus.Status.ACTIVE, T).setTags("k=v"))
                .addData(transaction(2, 22, 82, TransactionStatus.Status.ACTIVE, T))
                .build());
        // Its vxid, backend 4 with lxid 82, matches transaction 22, which ties the query to that
        // transaction. Its pid 602 is what the resource group update below addresses.
        QueryId inAborted = queryId(2, 22, 5);
        agent.createQueries(Queries.newBuilder().setCluster(ACTIVE)
                .addData(query(inAborted, 602).setText("update t").setVxid(Vxid.newBuilder().setBackendId(4).setLxid(82)))
                .build());
        eventually(() -> assertThat(statuses(2)).containsExactly("QUEUED"));
        agent.updateQueries(QueryStatuses.newBuilder().setCluster(ACTIVE)
                .addData(status(inAborted, Query.QueryStatus.Status.RUNNING, T + 5)).build());
        eventually(() -> assertThat(statuses(2)).containsExactly("RUNNING"));

        // Pid 602 matches the query, which moves to rg_moved. Pid 603 matches no query and must
        // change nothing.
        agent.updateResourceGroups(TransactionResourceGroups.newBuilder().setCluster(ACTIVE)
                .addData(TransactionResourceGroup.newBuilder().setPid(602).setResourceGroupName("rg_moved").setStamp(at(T)))
                .addData(TransactionResourceGroup.newBuilder().setPid(603).setResourceGroupName("rg_nobody").setStamp(at(T)))
                .build());
        eventually(() -> assertThat(jdbcTemplate.queryForObject("SELECT resource_group FROM adcc.query WHERE tm_id = 2", String.class))
                .isEqualTo("rg_moved"));

        // These are later statuses for the same two transactions. They carry no tags, yet the
        // first row still expects the tags sent earlier.
        agent.createOrUpdateTxns(TransactionStatuses.newBuilder().setCluster(ACTIVE)
                .addData(transaction(2, 21, 81, TransactionStatus.Status.COMMITTED, T + 20))
                .addData(transaction(2, 22, 82, TransactionStatus.Status.ABORTED, T + 21))
                .build());
        eventually(() -> {
            assertThat(jdbcTemplate.queryForList("SELECT session_id, status::text, username, tags::text, "
                    + "extract(epoch FROM end_time)::bigint AS ended FROM adcc.transaction WHERE tm_id = 2 ORDER BY session_id"))
                    .containsExactly(Map.of("session_id", 21, "status", "COMMITTED", "username", "bob", "tags", "{\"k\": \"v\"}", "ended", T + 20),
                            row("session_id", 22, "status", "ABORTED", "username", "bob", "tags", null, "ended", T + 21));
            // Aborting transaction 22 at T + 21 ends its RUNNING query as CANCELLED.
            assertThat(statuses(2)).containsExactly("CANCELLED");
        });
    }

    @Test
    void spillsProcessMetricsAndCountersAreStored() throws Exception {
        // CLUSTER mode keeps only cluster-wide spill totals, so no segment_spill_metric rows are
        // expected for clusterOnly.
        updates.updateSpillMetricCollectionMode(SpillMetricCollectionModeUpdateRequest.newBuilder()
                .setNewMode(SpillMetricCollectionMode.CLUSTER).build());
        QueryId clusterOnly = queryId(3, 1, 1);
        QueryId perSegment = queryId(3, 2, 1);
        agent.createQueries(Queries.newBuilder().setCluster(ACTIVE)
                .addData(query(clusterOnly, 301).setText("select spill 1"))
                .addData(query(perSegment, 302).setText("select spill 2"))
                .build());
        // Waits until both queries are stored before the spill snapshot refers to them.
        eventually(() -> assertThat(statuses(3)).hasSize(2));

        // Segment 0 spills 300 in 2 files, and segment -1, the master, spills 50 in 1 file.
        agent.processSpills(SpillSnapshot.newBuilder().setCluster(ACTIVE).setStamp(at(T))
                .addSpills(spill(clusterOnly, 0, 300, 2))
                .addSpills(spill(clusterOnly, -1, 50, 1))
                .build());
        eventually(() -> assertThat(jdbcTemplate.queryForList("SELECT spill, spill_abs_seg, spill_skew, spill_hosts "
                + "FROM adcc.cluster_spill_metric s JOIN adcc.query q USING (queryid) WHERE q.label = ?", label(clusterOnly, ACTIVE)))
                // segments 0 and 1 (filled with 0): sum 300, max 300, average 150 (skew 50 %); with the master 350
                .containsExactly(Map.of("spill", 300L, "spill_abs_seg", 300L, "spill_skew", 50.0, "spill_hosts", 350L)));
        agent.updateQueries(QueryStatuses.newBuilder().setCluster(ACTIVE)
                .addData(status(clusterOnly, Query.QueryStatus.Status.ENDED, T + 1)).build());
        // clusterOnly sorts first by label and is DONE, while perSegment is still QUEUED.
        eventually(() -> assertThat(statuses(3)).containsExactly("DONE", "QUEUED"));
        // An absence cannot be waited for, so the test lets pending work finish and then checks
        // once.
        settle();
        assertThat(segmentSpills(clusterOnly)).isEmpty();

        // per-segment spills are kept once the mode is CLUSTER_AND_SEGMENT, written when the query ends
        updates.updateSpillMetricCollectionMode(SpillMetricCollectionModeUpdateRequest.newBuilder()
                .setNewMode(SpillMetricCollectionMode.CLUSTER_AND_SEGMENT).build());
        // After the mode switch, perSegment spills 500 in 3 files on segment 0.
        agent.processSpills(SpillSnapshot.newBuilder().setCluster(ACTIVE).setStamp(at(T + 2))
                .addSpills(spill(perSegment, 0, 500, 3))
                .build());
        agent.updateQueries(QueryStatuses.newBuilder().setCluster(ACTIVE)
                .addData(status(perSegment, Query.QueryStatus.Status.ENDED, T + 3)).build());
        // Per-segment rows appear once the query ends and cover segments -1, 0 and 1. Segments
        // that sent nothing are filled as size 0 with 0 files.
        eventually(() -> assertThat(segmentSpills(perSegment)).containsExactly("-1 0 0", "0 500 3", "1 0 0"));

        // One host, sdw1, reports two segments. processMetric fixes proc_count at 2, which is read
        // back on each row along with uss 100 and 101.
        agent.createProcessMetric(ProcessMetricSnapshot.newBuilder().setCluster(ACTIVE).setBucketId(T).setStamp(at(T)).setHostName("sdw1")
                .addMetrics(processMetric(0, 100))
                .addMetrics(processMetric(1, 101))
                .build());
        eventually(() -> assertThat(clickhouseJdbcTemplate.queryForList(
                "SELECT seg_id, uss, toUnixTimestamp(datetime) AS at, host_name, proc_count FROM system_metrics WHERE cluster = 1 ORDER BY seg_id"))
                .containsExactly(Map.of("seg_id", 0, "uss", 100L, "at", T, "host_name", "sdw1", "proc_count", 2),
                        Map.of("seg_id", 1, "uss", 101L, "at", T, "host_name", "sdw1", "proc_count", 2)));

        // Counters are asserted without eventually, so each addMetricCounters call must have
        // stored its row by the time it returns. The two stamps, T and T + 60, stay separate rows.
        agent.addMetricCounters(MetricCounters.newBuilder().setCluster(ACTIVE).setDatetimeSec(T).setTransactionCount(7).setQueryCount(12).build());
        agent.addMetricCounters(MetricCounters.newBuilder().setCluster(ACTIVE).setDatetimeSec(T + 60).setTransactionCount(3).setQueryCount(4).build());
        assertThat(jdbcTemplate.queryForList("SELECT extract(epoch FROM datetime)::bigint AS at, transaction_count, query_count "
                + "FROM adcc.metric_counters WHERE cluster = 1 ORDER BY datetime"))
                .containsExactly(Map.of("at", T, "transaction_count", 7L, "query_count", 12L),
                        Map.of("at", T + 60, "transaction_count", 3L, "query_count", 4L));
    }

    @Test
    void shortQueryGroupsAndWaitsAreStored() {
        // Both groups carry the same plan on t4 and the same statistics: alice with 5 runs
        // averaging 12, and bob with 2 runs averaging 30.
        agent.saveShortQueryGroup(shortQueryGroup(4001, ACTIVE));
        agent.saveShortQueryGroup(shortQueryGroup(4002, ACTIVE));
        // In this block the t4 counts sum both groups' runs: alice 5 + 5 = 10 and bob 2 + 2 = 4.
        eventually(() -> {
            assertThat(jdbcTemplate.queryForList("SELECT group_id, sql_id, querytext, plantext, type::text FROM adcc.query_group "
                    + "WHERE group_id IN (4001, 4002) ORDER BY group_id"))
                    .containsExactly(Map.of("group_id", 4001, "sql_id", 4001L, "querytext", "select $4001", "plantext", "Index Scan", "type", "SHORT"),
                            Map.of("group_id", 4002, "sql_id", 4002L, "querytext", "select $4002", "plantext", "Index Scan", "type", "SHORT"));
            assertThat(jdbcTemplate.queryForList("SELECT group_id, nodeid, nodetype, relation FROM adcc.group_plan_node "
                    + "WHERE group_id IN (4001, 4002) ORDER BY group_id"))
                    .containsExactly(Map.of("group_id", 4001, "nodeid", 1, "nodetype", "Index Scan", "relation", "t4"),
                            Map.of("group_id", 4002, "nodeid", 1, "nodetype", "Index Scan", "relation", "t4"));
            // Per-user statistics go to ClickHouse, one row per group and user.
            assertThat(clickhouseJdbcTemplate.queryForList("SELECT group_id, username, total_count, duration_avg "
                    + "FROM short_query_group_statistic_m WHERE group_id IN (4001, 4002) ORDER BY group_id, username"))
                    .containsExactly(Map.of("group_id", 4001, "username", "alice", "total_count", 5L, "duration_avg", 12.0),
                            Map.of("group_id", 4001, "username", "bob", "total_count", 2L, "duration_avg", 30.0),
                            Map.of("group_id", 4002, "username", "alice", "total_count", 5L, "duration_avg", 12.0),
                            Map.of("group_id", 4002, "username", "bob", "total_count", 2L, "duration_avg", 30.0));
            // every counted run of a group reads its relations
            assertThat(jdbcTemplate.queryForList("SELECT username, total_count_per_day FROM adcc.relation_statistic "
                    + "WHERE cluster = 1 AND relation = 't4' ORDER BY username"))
                    .containsExactly(Map.of("username", "alice", "total_count_per_day", 10L), Map.of("username", "bob", "total_count_per_day", 4L));
        });

        // Two waits start at T with no end time, which waits() prints as null.
        agent.processWaits(WaitStatusSnapshot.newBuilder().setCluster(ACTIVE).setStamp(at(T))
                .addWaitsStatus(wait(401, WaitStatusSnapshot.WaitStatus.Status.ACTIVE))
                .addWaitsStatus(wait(402, WaitStatusSnapshot.WaitStatus.Status.ACTIVE))
                .build());
        eventually(() -> assertThat(waits(400, 410)).containsExactly("401 ACTIVE 1700000000 null", "402 ACTIVE 1700000000 null"));
        // The next snapshot lists only 401, as ENDED. 401 gets end time T + 5 and keeps its start,
        // while 402 is absent from the snapshot and must stay ACTIVE.
        agent.processWaits(WaitStatusSnapshot.newBuilder().setCluster(ACTIVE).setStamp(at(T + 5))
                .addWaitsStatus(wait(401, WaitStatusSnapshot.WaitStatus.Status.ENDED))
                .build());
        eventually(() -> assertThat(waits(400, 410)).containsExactly("401 ENDED 1700000000 1700000005", "402 ACTIVE 1700000000 null"));
    }

    @Test
    void healthCheckIsArchivedAndDataOfOtherClustersIsDropped() throws Exception {
        // Both services answer the health check with the empty message.
        assertThat(agent.healthCheck(Empty.getDefaultInstance())).isEqualTo(Empty.getDefaultInstance());
        assertThat(updates.healthCheck(Empty.getDefaultInstance())).isEqualTo(Empty.getDefaultInstance());
        // An unknown cluster reads as archived, the same as an archived one.
        assertThat(agent.isArchived(ClusterArchivedRequest.newBuilder().setCluster(ACTIVE).build()).getIsArchived()).isFalse();
        assertThat(agent.isArchived(ClusterArchivedRequest.newBuilder().setCluster(ARCHIVED).build()).getIsArchived()).isTrue();
        assertThat(agent.isArchived(ClusterArchivedRequest.newBuilder().setCluster(UNKNOWN).build()).getIsArchived()).isTrue();

        // Each call for each rejected cluster carries two items. The transactions use ssids
        // cluster and cluster + 1.
        for (int cluster : List.of(ARCHIVED, UNKNOWN)) {
            QueryId q = queryId(5, cluster, 1);
            agent.createQueries(Queries.newBuilder().setCluster(cluster).addData(query(q, 501).setText("select dropped"))
                    .addData(query(queryId(5, cluster, 2), 502).setText("select dropped too")).build());
            agent.createOrUpdateTxns(TransactionStatuses.newBuilder().setCluster(cluster)
                    .addData(transaction(5, cluster, 1, TransactionStatus.Status.ACTIVE, T))
                    .addData(transaction(5, cluster + 1, 2, TransactionStatus.Status.ACTIVE, T)).build());
            agent.createProcessMetric(ProcessMetricSnapshot.newBuilder().setCluster(cluster).setBucketId(T).setStamp(at(T))
                    .addMetrics(processMetric(0, 1)).addMetrics(processMetric(1, 1)).build());
            agent.addMetricCounters(MetricCounters.newBuilder().setCluster(cluster).setDatetimeSec(T).setQueryCount(1).build());
            agent.processWaits(WaitStatusSnapshot.newBuilder().setCluster(cluster).setStamp(at(T))
                    .addWaitsStatus(wait(501, WaitStatusSnapshot.WaitStatus.Status.ACTIVE))
                    .addWaitsStatus(wait(502, WaitStatusSnapshot.WaitStatus.Status.ACTIVE)).build());
            // Group ids 5000 + cluster and 5100 + cluster are all above 5000, which the ClickHouse
            // check below relies on.
            agent.saveShortQueryGroup(shortQueryGroup(5000 + cluster, cluster));
            agent.saveShortQueryGroup(shortQueryGroup(5100 + cluster, cluster));
        }
        // Nothing is expected to appear, so pending work is let finish once before checking for
        // absence.
        settle();
        for (String table : List.of("query", "transaction", "metric_counters", "wait", "query_group", "relation_statistic")) {
            // The filter cluster IN (2, 99) covers where the ARCHIVED and UNKNOWN data would land
            // if it were kept.
            assertThat(jdbcTemplate.queryForObject("SELECT count(*) FROM adcc." + table + " WHERE cluster IN (2, 99)", Long.class))
                    .as(table).isZero();
        }
        assertThat(clickhouseJdbcTemplate.queryForObject("SELECT count() FROM system_metrics WHERE cluster IN (2, 99)", Long.class)).isZero();
        assertThat(clickhouseJdbcTemplate.queryForObject("SELECT count() FROM short_query_group_statistic_m WHERE group_id > 5000", Long.class))
                .isZero();
    }

    @Test
    void updateServiceSetsQueryTransactionAndWaitStatuses() {
        // Sets up, under tmid 6, one RUNNING query with a plan node, an ACTIVE transaction and an
        // ACTIVE wait, all before the update service changes them.
        QueryId q = queryId(6, 1, 1);
        agent.createQueries(Queries.newBuilder().setCluster(ACTIVE).addData(query(q, 601).setText("select lost")).build());
        eventually(() -> assertThat(statuses(6)).containsExactly("QUEUED"));
        agent.createPlans(Plans.newBuilder().setCluster(ACTIVE).addData(plan(q, "Seq Scan")
                .addPlan(Plan.Node.newBuilder().setNodeId(1).setNodeType("Seq Scan"))).build());
        agent.updateQueries(QueryStatuses.newBuilder().setCluster(ACTIVE).addData(status(q, Query.QueryStatus.Status.RUNNING, T)).build());
        agent.createOrUpdateTxns(TransactionStatuses.newBuilder().setCluster(ACTIVE)
                .addData(transaction(6, 61, 1, TransactionStatus.Status.ACTIVE, T)).build());
        agent.processWaits(WaitStatusSnapshot.newBuilder().setCluster(ACTIVE).setStamp(at(T))
                .addWaitsStatus(wait(601, WaitStatusSnapshot.WaitStatus.Status.ACTIVE)).build());
        eventually(() -> {
            assertThat(statuses(6)).containsExactly("RUNNING");
            assertThat(nodes(q)).containsExactly("1 INITIALIZE 0.0 {}");
            assertThat(waits(600, 610)).containsExactly("601 ACTIVE 1700000000 null");
        });
        // The update requests address rows by their database keys, so these keys are read back
        // first.
        long queryId = jdbcTemplate.queryForObject("SELECT queryid FROM adcc.query WHERE tm_id = 6", Long.class);
        long txnId = jdbcTemplate.queryForObject("SELECT txn_id FROM adcc.transaction WHERE tm_id = 6", Long.class);

        // Setting a query to UNKNOWN at T + 30 makes that its finish time, and its node also
        // becomes UNKNOWN.
        updates.updateQueryStatuses(UpdateQueryStatusesRequest.newBuilder().addRequests(UpdateQueryStatusRequest.newBuilder()
                .setQueryId(queryId).setLabel(label(q, ACTIVE)).setStatus(Query.QueryStatus.Status.UNKNOWN).setStamp(T + 30)).build());
        // The TxnId repeats tmid 6, session 61, backend 4 and lxid 1, as transaction() built them.
        updates.updateTransactionStatuses(UpdateTransactionStatusesRequest.newBuilder().addRequests(UpdateTransactionStatusRequest.newBuilder()
                .setId(txnId).setTxnId(TxnId.newBuilder().setTmid(6).setSessionId(61).setBackendId(4).setLxId(1).setCluster(ACTIVE))
                .setStatus(TransactionStatus.Status.COMMITTED).setStamp(T + 31)).build());
        // Pid 601, session 6010, ccnt 1, segment 0 and the event pair match what wait() built for
        // pid 601. End time T + 32 closes that wait.
        updates.updateWaitEvents(UpdateWaitEventsRequest.newBuilder().addRequests(UpdateWaitEventRequest.newBuilder()
                .setStatus(UpdateWaitEventRequest.Status.ENDED).setPid(601).setSessionId(6010).setCcnt(1).setSegId(0).setCluster(ACTIVE)
                .setEventType("Lock").setEvent("relation").setEndTime(at(T + 32))).build());
        eventually(() -> {
            assertThat(jdbcTemplate.queryForList("SELECT status::text, extract(epoch FROM finish_at)::bigint AS finish FROM adcc.query WHERE tm_id = 6"))
                    .containsExactly(Map.of("status", "UNKNOWN", "finish", T + 30));
            assertThat(nodes(q)).containsExactly("1 UNKNOWN 0.0 {}");
            assertThat(jdbcTemplate.queryForList("SELECT status::text, extract(epoch FROM end_time)::bigint AS ended FROM adcc.transaction WHERE tm_id = 6"))
                    .containsExactly(Map.of("status", "COMMITTED", "ended", T + 31));
            assertThat(waits(600, 610)).containsExactly("601 ENDED 1700000000 1700000032");
        });
    }

    /**
     * Returns the query statuses of one tmid ordered by label, so containsExactly can check them
     * in order.
     */
    private List<String> statuses(int tmid) {
        return jdbcTemplate.queryForList("SELECT status::text FROM adcc.query WHERE tm_id = ? ORDER BY label", String.class, tmid);
    }

    /**
     * Formats each node of one query as id, state, cost and children. The children array prints in
     * PostgreSQL's brace form, such as {2}.
     */
    private List<String> nodes(QueryId queryId) {
        return jdbcTemplate.query("SELECT n.nodeid, n.state::text, n.cost, n.children FROM adcc.node n JOIN adcc.query q USING (queryid) "
                        + "WHERE q.label = ? ORDER BY n.nodeid",
                (rs, i) -> rs.getInt(1) + " " + rs.getString(2) + " " + rs.getDouble(3) + " " + rs.getString(4), label(queryId, ACTIVE));
    }

    /**
     * Formats each per-segment spill row of one query as segment, size and file count, ordered by
     * segment.
     */
    private List<String> segmentSpills(QueryId queryId) {
        return jdbcTemplate.query("SELECT seg_id, size, num_files FROM adcc.segment_spill_metric s JOIN adcc.query q USING (queryid) "
                        + "WHERE q.label = ? ORDER BY seg_id",
                (rs, i) -> rs.getInt(1) + " " + rs.getLong(2) + " " + rs.getInt(3), label(queryId, ACTIVE));
    }

    /**
     * Reads the start and end epochs as strings, so a missing end prints as null.
     */
    private List<String> waits(int fromPid, int toPid) {
        return jdbcTemplate.query("SELECT pid, status::text, extract(epoch FROM start_time)::bigint, extract(epoch FROM end_time)::bigint "
                        + "FROM adcc.wait WHERE pid BETWEEN ? AND ? ORDER BY pid",
                (rs, i) -> rs.getInt(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4), fromPid, toPid);
    }

    /**
     * A map that, unlike Map.of, may hold null values (as JDBC rows do).
     */
    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new java.util.HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // The arguments alternate key and value, and every key must be a String.
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    /**
     * Builds a query that runs as alice in db1 under default_group and starts at T. Its vxid has
     * backend 3 and an lxid equal to its pid.
     */
    private static Query.Builder query(QueryId queryId, int pid) {
        return Query.newBuilder().setQueryId(queryId).setPid(pid).setStamp(at(T)).setUsername("alice").setDatabase("db1")
                .setResourceGroup("default_group").setVxid(Vxid.newBuilder().setBackendId(3).setLxid(pid));
    }

    /**
     * Compresses the text's UTF-8 bytes with zstd, the form that setCompressedText carries.
     */
    private static ByteString zstd(String text) {
        return ByteString.copyFrom(Zstd.compress(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The plan text becomes plantext, and alice is the username that relation_statistic counts
     * reads for.
     */
    private static Plan.Builder plan(QueryId queryId, String text) {
        return Plan.newBuilder().setQueryId(queryId).setText(text).setUsername("alice").setDatabase("db1");
    }

    /**
     * Converts the stamp from seconds through at, as every builder here does.
     */
    private static Query.QueryStatus.Builder status(QueryId queryId, Query.QueryStatus.Status status, long at) {
        return Query.QueryStatus.newBuilder().setQueryId(queryId).setStatus(status).setStamp(at(at));
    }

    private static Plan.Node.NodeStatus.Builder nodeStatus(QueryId queryId, int nodeId, Plan.Node.NodeStatus.Status status, long at) {
        return Plan.Node.NodeStatus.newBuilder().setQueryId(queryId).setNodeId(nodeId).setStatus(status).setStamp(at(at));
    }

    /**
     * Sets pid to 600 + ssid and fixes username bob, db1 and default_group, which the transaction
     * rows are checked against.
     */
    private static TransactionStatus.Builder transaction(int tmid, int ssid, int lxid, TransactionStatus.Status status, long at) {
        return TransactionStatus.newBuilder().setTmid(tmid).setSsid(ssid).setPid(600 + ssid).setVxid(Vxid.newBuilder().setBackendId(4).setLxid(lxid))
                .setStatus(status).setStamp(at(at)).setUsername("bob").setDatabase("db1").setResourceGroup("default_group");
    }

    private static SpillSnapshot.Spill spill(QueryId queryId, int segId, long size, int files) {
        return SpillSnapshot.Spill.newBuilder().setQueryId(queryId).setSegId(segId).setSpillSize(size).setNumFiles(files).build();
    }

    /**
     * Fixes session 11, ccnt 1, rss 200, pss 150 and proc_count 2, so only the segment and uss
     * vary.
     */
    private static ProcessMetricSnapshot.ProcessMetric processMetric(int segId, long uss) {
        return ProcessMetricSnapshot.ProcessMetric.newBuilder().setSegId(segId).setSessionId(11).setCcnt(1).setUss(uss).setRss(200)
                .setPss(150).setProcCount(2).build();
    }

    /**
     * Sets the session id to pid * 10, so pid 601 gets session 6010, the value the wait update in
     * the last test must match.
     */
    private static WaitStatusSnapshot.WaitStatus wait(int pid, WaitStatusSnapshot.WaitStatus.Status status) {
        return WaitStatusSnapshot.WaitStatus.newBuilder().setStatus(status).setPid(pid).setSessionId(pid * 10).setCcnt(1).setSegId(0)
                .setEventType("Lock").setEvent("relation").build();
    }

    /**
     * Sets sql_id equal to the group id and the text to "select $" + id, so 4001 gives "select
     * $4001". The single Index Scan on t4 and the two user statistics are the same for every
     * group.
     */
    private static ShortQueryGroup shortQueryGroup(int groupId, int cluster) {
        return ShortQueryGroup.newBuilder().setGroupId(groupId).setSqlId(groupId).setCluster(cluster).setDatabase("db1").setSubmitted(at(T))
                .setQueryText("select $" + groupId)
                .setPlan(Plan.newBuilder().setText("Index Scan").addPlan(Plan.Node.newBuilder().setNodeId(1).setNodeType("Index Scan")
                        .setRelation("t4").setRelationSchema("public")))
                .addStatistic(ShortQueryGroup.ShortQueryStatistic.newBuilder().setUsername("alice").setTotalCount(5).setDurationAvg(12))
                .addStatistic(ShortQueryGroup.ShortQueryStatistic.newBuilder().setUsername("bob").setTotalCount(2).setDurationAvg(30))
                .build();
    }
}
