/*
 * Runs the collector against a local gRPC server implementing UICacheService. The mocked
 * AdccUIServerProvider returns that server's address, so the collector polls its getActive and
 * pushes updates to its update method. Every push lands in the static received queue, and
 * getActiveCalls counts the polls; both are shared between the server's threads and the tests. The
 * property source shortens the UI, Eureka and DLQ timings so each effect shows within eventually's
 * 15 s. One test drives a query and a transaction through their lifecycle and checks the pushed
 * updates. The other checks a DLQ-retried node metric and the load-ratio metadata.
 */
package io.arenadata.adcc;

import ADBCC.UI.UICacheServiceGrpc;
import ADBCC.UI.UIModel;
import ADBCC.adccService.AdccServiceModel.NodeMetrics;
import ADBCC.adccService.AdccServiceModel.NodeStatuses;
import ADBCC.adccService.AdccServiceModel.Plans;
import ADBCC.adccService.AdccServiceModel.Queries;
import ADBCC.adccService.AdccServiceModel.QueryStatuses;
import ADBCC.adccService.AdccServiceModel.TransactionResourceGroups;
import ADBCC.adccService.AdccServiceModel.TransactionStatuses;
import ADBCC.agent.Plan;
import ADBCC.agent.Query;
import ADBCC.agent.QueryId;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;
import ADBCC.agent.Vxid;

import com.github.luben.zstd.Zstd;
import com.google.protobuf.ByteString;
import com.google.protobuf.Empty;
import com.netflix.discovery.EurekaClient;

import io.arenadata.grpc.components.AdccUIServerProvider;
import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.bean.override.mockito.MockitoBean;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.when;

/**
 * Live updates pushed to a UI server's UICacheService for the queries and
 * transactions it reports active, the load ratio published as the Eureka instance's metadata, and
 * writes that fail (a node metric before its query) retried through the DLQ until they succeed.
 * The UI server is a gRPC stand-in in this test; the discovery bean that lists it is mocked.
 */
class LiveUpdatesAndLoadRatioTest extends CollectorTestSupport {
    /**
     * Fixed base epoch second; the test derives every later time as an offset such as T + 5 or T +
     * 10.
     */
    private static final long T = 1_700_000_000L;
    /**
     * LIVE gets a compressed plan text; NO_PLAN_TEXT gets a plan with neither text field, to check
     * how a missing text is pushed.
     */
    private static final QueryId LIVE = queryId(7, 1, 1);
    private static final QueryId NO_PLAN_TEXT = queryId(7, 2, 1);
    /**
     * The parts match what transaction() sends (tmid 7, ssid 71, vxid backend 4 and lxid 1),
     * followed by the cluster, so getActive can report it before the collector has seen it.
     */
    private static final String LIVE_TRANSACTION = "7-71-4-1-" + ACTIVE;

    /**
     * Concurrent because gRPC server threads add to it while the test thread streams over it. It
     * is never cleared, so it keeps the pushes from both tests.
     */
    private static final Queue<UIModel.RequestUpdate> received = new ConcurrentLinkedQueue<>();
    /**
     * Counts getActive polls; the first test waits for at least one before sending data.
     */
    private static final AtomicInteger getActiveCalls = new AtomicInteger();
    private static Server uiServer;

    @MockitoBean
    private AdccUIServerProvider adccUIServerProvider;
    @Autowired
    private EurekaClient eurekaClient;

    /**
     * Runs before the shared context is built: it creates the databases and shortens the polling
     * and publishing intervals to 200–300 ms.
     */
    @DynamicPropertySource
    static void databases(DynamicPropertyRegistry registry) throws Exception {
        createDatabases(registry);
        registry.add("adcc.ui.update-servers-delay", () -> "200");
        registry.add("adcc.ui.update-active-records-delay", () -> "200");
        registry.add("eureka.update-delay", () -> "300");
        // keeps a node metric in the DLQ for about 4 s while its query is still missing
        registry.add("adcc.queue.retry-count.create-node-metric", () -> "20");
    }

    @BeforeAll
    static void startUiServer() throws Exception {
        // Port 0 picks a free port; discoverUiServer reads it back through getPort.
        uiServer = NettyServerBuilder.forPort(0).addService(new UICacheServiceGrpc.UICacheServiceImplBase() {
            @Override
            public void getActive(Empty request, StreamObserver<UIModel.ActiveRecords> observer) {
                getActiveCalls.incrementAndGet();
                // Reports both queries (pids 701 and 702) and the transaction as active, so the
                // collector should push updates for exactly these records.
                observer.onNext(UIModel.ActiveRecords.newBuilder()
                        .addQueryId(UIModel.ActiveRecords.QueryId.newBuilder().setLabel(label(LIVE, ACTIVE)).setCluster(ACTIVE).setPid(701))
                        .addQueryId(UIModel.ActiveRecords.QueryId.newBuilder().setLabel(label(NO_PLAN_TEXT, ACTIVE)).setCluster(ACTIVE).setPid(702))
                        .addTransactionLabel(LIVE_TRANSACTION)
                        .build());
                observer.onCompleted();
            }

            @Override
            public void update(UIModel.RequestUpdate request, StreamObserver<Empty> observer) {
                // Stores each push and acknowledges it with an empty reply.
                received.add(request);
                observer.onNext(Empty.getDefaultInstance());
                observer.onCompleted();
            }
        }).build().start();
    }

    @AfterAll
    static void stopUiServer() {
        uiServer.shutdownNow();
    }

    @BeforeEach
    void discoverUiServer() {
        // host:port of the local UI server, which the collector then connects to.
        when(adccUIServerProvider.getComponents()).thenReturn(List.of("127.0.0.1:" + uiServer.getPort()));
    }

    @Test
    void updatesOfActiveQueriesAndTransactionsArePushedToTheUiServer() {
        // Waits until the collector has fetched the active records, so the records sent next are
        // already known to be active.
        eventually(() -> assertThat(getActiveCalls.get()).isPositive());

        agent.createOrUpdateTxns(TransactionStatuses.newBuilder().setCluster(ACTIVE)
                .addData(transaction(TransactionStatus.Status.ACTIVE, T)).build());
        agent.createQueries(Queries.newBuilder().setCluster(ACTIVE)
                .addData(query(LIVE, 701)).addData(query(NO_PLAN_TEXT, 702)).build());
        // Both query rows must be stored before the plans arrive, because the plans attach to
        // those queries.
        eventually(() -> assertThat(jdbcTemplate.queryForObject("SELECT count(*) FROM adcc.query WHERE tm_id = 7", Long.class)).isEqualTo(2));
        // The LIVE plan's text is zstd-compressed; the assertions expect it pushed decompressed as
        // "Seq Scan on t7".
        agent.createPlans(Plans.newBuilder().setCluster(ACTIVE)
                .addData(Plan.newBuilder().setQueryId(LIVE)
                        .setCompressedText(ByteString.copyFrom(Zstd.compress("Seq Scan on t7".getBytes(StandardCharsets.UTF_8))))
                        .addPlan(Plan.Node.newBuilder().setNodeId(1).setNodeType("Seq Scan").setRelation("t7").setRelationSchema("public")))
                // neither plan text nor compressed plan text
                .addData(Plan.newBuilder().setQueryId(NO_PLAN_TEXT).addPlan(Plan.Node.newBuilder().setNodeId(1).setNodeType("Result")))
                .build());
        agent.updateQueries(QueryStatuses.newBuilder().setCluster(ACTIVE).addData(status(LIVE, Query.QueryStatus.Status.RUNNING, T + 5)).build());
        // Each plan has a node 1, so a count of 2 means both plans' nodes are stored before the
        // node status and metric that refer to them are sent.
        eventually(() -> assertThat(jdbcTemplate.queryForObject("SELECT count(*) FROM adcc.node WHERE nodeid = 1 AND queryid IN "
                + "(SELECT queryid FROM adcc.query WHERE tm_id = 7)", Long.class)).isEqualTo(2));
        // Expected as a node update with state EXECUTING and start T + 6.
        agent.updatePlans(NodeStatuses.newBuilder().setCluster(ACTIVE).addData(Plan.Node.NodeStatus.newBuilder().setQueryId(LIVE)
                .setNodeId(1).setStatus(Plan.Node.NodeStatus.Status.EXECUTING).setStamp(at(T + 6))).build());
        agent.createNodeMetrics(NodeMetrics.newBuilder().setCluster(ACTIVE).addData(Plan.Node.NodeMetric.newBuilder().setQueryId(LIVE)
                .setNodeId(1).setSegId(0).setTuplesCount(77)).build());
        // Links resource group rg_live through pid 701, the pid of the LIVE query.
        agent.updateResourceGroups(TransactionResourceGroups.newBuilder().setCluster(ACTIVE).addData(TransactionResourceGroup.newBuilder()
                .setPid(701).setResourceGroupName("rg_live").setStamp(at(T))).build());
        // Sent as ENDED at T + 10; the assertions expect it pushed as status "DONE" with finishAt
        // T + 10.
        agent.updateQueries(QueryStatuses.newBuilder().setCluster(ACTIVE).addData(status(LIVE, Query.QueryStatus.Status.ENDED, T + 10)).build());
        agent.createOrUpdateTxns(TransactionStatuses.newBuilder().setCluster(ACTIVE)
                .addData(transaction(TransactionStatus.Status.COMMITTED, T + 11)).build());

        // Checks every push collected so far with anySatisfy, because updates can be split across
        // pushes and arrive in any order.
        eventually(() -> {
            List<UIModel.QueryUpdates> queryUpdates = received.stream().map(update -> update.getUpdates().getQueryUpdates()).toList();
            assertThat(queryUpdates.stream().flatMap(update -> update.getQueryUpdateList().stream()))
                    .anySatisfy(update -> {
                        assertThat(update.getQueryLabel()).isEqualTo(label(LIVE, ACTIVE));
                        assertThat(update.getPlanText()).isEqualTo("Seq Scan on t7");
                        assertThat(update.getRootNodeId()).isEqualTo(1);
                    })
                    .anySatisfy(update -> {
                        assertThat(update.getQueryLabel()).isEqualTo(label(NO_PLAN_TEXT, ACTIVE));
                        assertThat(update.getPlanner()).isEqualTo("LEGACY");
                        assertThat(update.getPlanText()).isEmpty();
                    })
                    .anySatisfy(update -> {
                        assertThat(update.getQueryLabel()).isEqualTo(label(LIVE, ACTIVE));
                        assertThat(update.getStatus()).isEqualTo("RUNNING");
                        assertThat(update.getRunAt()).isEqualTo(T + 5);
                    })
                    .anySatisfy(update -> {
                        assertThat(update.getStatus()).isEqualTo("DONE");
                        assertThat(update.getFinishAt()).isEqualTo(T + 10);
                    });
            // The node built from the LIVE plan is pushed in state INITIALIZE, carrying its
            // relation t7.
            assertThat(queryUpdates.stream().flatMap(update -> update.getNodeList().stream()))
                    .anySatisfy(node -> assertThat(List.of(node.getQueryLabel(), node.getId(), node.getState(), node.getRelation()))
                            .isEqualTo(List.of(label(LIVE, ACTIVE), 1, "INITIALIZE", "t7")));
            assertThat(queryUpdates.stream().flatMap(update -> update.getNodeUpdateList().stream()))
                    .anySatisfy(node -> assertThat(List.of(node.getId(), node.getState(), node.getNodeStart()))
                            .isEqualTo(List.of(1, "EXECUTING", T + 6)));
            assertThat(queryUpdates.stream().flatMap(update -> update.getNodeMetricList().stream()))
                    .anySatisfy(metric -> assertThat(metric.getTuplesCount()).isEqualTo(77));
            assertThat(queryUpdates.stream().flatMap(update -> update.getQueryResourceGroupUpdateList().stream()))
                    .anySatisfy(update -> assertThat(List.of(update.getResourceGroup(), update.getPid())).isEqualTo(List.of("rg_live", 701)));
            // Transaction updates are read straight from the received requests, outside the query
            // updates.
            assertThat(received.stream().flatMap(update -> update.getUpdates().getTransactionUpdates().getTransactionUpdateList().stream()))
                    .anySatisfy(update -> assertThat(List.of(update.getLabel(), update.getStatus(), update.getEndTime()))
                            .isEqualTo(List.of(LIVE_TRANSACTION, "COMMITTED", T + 11)));
        });
        // every push carries the active records the UI server reported
        assertThat(received.peek().getActiveQueries().getTransactionLabelList()).containsExactly(LIVE_TRANSACTION);
    }

    @Test
    void loadRatioIsPublishedAsEurekaMetadataAndFailedWritesAreRetriedThroughTheDlq() throws Exception {
        // A query id never sent before this line, so its node metric has no query row to attach
        // to.
        QueryId late = queryId(8, 1, 1);
        // the metric's query is not stored yet: the write finds no row and goes to the DLQ
        agent.createNodeMetrics(NodeMetrics.newBuilder().setCluster(ACTIVE).addData(Plan.Node.NodeMetric.newBuilder().setQueryId(late)
                .setNodeId(3).setSegId(1).setTuplesCount(5)).build());
        // 600 ms is three 200 ms queue delays, so the metric write has been tried and sent to the
        // DLQ before its query is created.
        Thread.sleep(600);
        // The second query, 8-2-1, brings the queries created by this test to two, which the Query
        // load-ratio counter should reflect.
        agent.createQueries(Queries.newBuilder().setCluster(ACTIVE).addData(query(late, 801)).addData(query(queryId(8, 2, 1), 802)).build());
        // The expected row has Integer nodeid 3 and content 1 (the metric's segment) and a Long
        // count of 5 (its tuples), since Map equality compares the value types too.
        eventually(() -> assertThat(jdbcTemplate.queryForList("SELECT m.nodeid, m.content, m.count FROM adcc.node_metric m "
                + "JOIN adcc.query q USING (queryid) WHERE q.label = ?", label(late, ACTIVE)))
                .containsExactly(Map.of("nodeid", 3, "content", 1, "count", 5L)));

        eventually(() -> {
            // The metadata is read from the Eureka client's own instance info, where the collector
            // publishes its load ratio.
            Map<String, String> metadata = eurekaClient.getApplicationInfoManager().getInfo().getMetadata();
            // getOrDefault turns a key that is not yet published into 0, so the assertion fails
            // and is retried instead of parseLong throwing. Lower bounds are used because both
            // tests share one context and their order is not fixed.
            assertThat(Long.parseLong(metadata.getOrDefault("load-ratio.in.Query", "0"))).isGreaterThanOrEqualTo(2);
            assertThat(Long.parseLong(metadata.getOrDefault("load-ratio.in.NodeMetric", "0"))).isGreaterThanOrEqualTo(1);
            assertThat(Long.parseLong(metadata.getOrDefault("load-ratio.requests", "0"))).isGreaterThanOrEqualTo(3);
            assertThat(Long.parseLong(metadata.getOrDefault("load-ratio.out.QUERY_MULTI_CREATE", "0"))).isGreaterThanOrEqualTo(2);
            assertThat(Long.parseLong(metadata.getOrDefault("load-ratio.out.NODE_METRIC_CREATE_DLQ", "0"))).isGreaterThanOrEqualTo(1);
            assertThat(metadata).containsKeys("load-ratio.last-at", "load-ratio.interval-sec", "load-ratio.last-processed-messages");
        });
    }

    private static Query.Builder query(QueryId queryId, int pid) {
        // Every query uses stamp T and vxid 4/1, the same vxid as transaction().
        return Query.newBuilder().setQueryId(queryId).setPid(pid).setStamp(at(T)).setUsername("dave").setDatabase("db1")
                .setText("select live").setVxid(Vxid.newBuilder().setBackendId(4).setLxid(1));
    }

    private static Query.QueryStatus status(QueryId queryId, Query.QueryStatus.Status status, long at) {
        return Query.QueryStatus.newBuilder().setQueryId(queryId).setStatus(status).setStamp(at(at)).build();
    }

    private static TransactionStatus transaction(TransactionStatus.Status status, long at) {
        // Builds the transaction whose label is LIVE_TRANSACTION; only the status and stamp vary
        // between calls.
        return TransactionStatus.newBuilder().setTmid(7).setSsid(71).setPid(701).setVxid(Vxid.newBuilder().setBackendId(4).setLxid(1))
                .setStatus(status).setStamp(at(at)).setUsername("dave").setDatabase("db1").build();
    }
}
