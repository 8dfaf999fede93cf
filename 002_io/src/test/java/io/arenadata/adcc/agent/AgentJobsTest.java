/*
 * Boots the whole agent once in a Spring context with short intervals. It feeds packets into the
 * sockets in the agent's socket folder through AgentTestSupport.send, then waits with Awaitility
 * until the collector has recorded the results. The tests share that context, the collector and
 * its lists, and they run in @Order. So each test filters by its own session ids, and the dump
 * test comes after earlier tests have sent enough messages. Dump files land in the working
 * directory and are deleted after all tests.
 */
package io.arenadata.adcc.agent;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

import ADBCC.AdbUtilityServiceGrpc;
import ADBCC.adbUtilityService.AdbUtilityServiceModel;
import ADBCC.adccService.AdccServiceModel;
import ADBCC.agent.Plan;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.Query;
import ADBCC.agent.TransactionStatus;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.protobuf.Empty;
import com.google.protobuf.Message;

import io.arenadata.adcc.agent.dto.ServerDto;
import io.arenadata.adcc.agent.grpc.GrpcServersService;
import io.arenadata.adcc.agent.provider.ClusterArchivedProvider;
import io.arenadata.adcc.agent.support.AgentTestSupport;
import io.arenadata.adcc.agent.support.FakeCollector;
import io.arenadata.adcc.common.model.role.ServerRole;
import io.arenadata.adcc.common.util.StringUtil;
import io.grpc.ManagedChannel;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The agent's jobs as it runs (coordinator's agent, no OLAP mode), against the stand-in JNI library
 * and extension sender, a fake collector server and a fake Eureka.
 */
@SpringBootTest(classes = AgentBootstrap.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
@ExtendWith(OutputCaptureExtension.class)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AgentJobsTest {
    private static final String CLUSTER = "test-cluster";
    /**
     * Socket folder handed to the agent; the tests send to files in it such as adcc_ulp.sock.
     */
    private static final Path SOCKETS = AgentTestSupport.tempDir("agent-jobs");
    /**
     * Chosen once at class load, so the property, the channel and the Eureka check all agree.
     */
    private static final int UTILITY_PORT = AgentTestSupport.freePort();
    /**
     * Wall-clock start of the run, used to tell this run's dump files from those of earlier runs.
     */
    private static final long STARTED_AT = System.currentTimeMillis();
    /**
     * Upper bound for every await in the tests.
     */
    private static final Duration WAIT = Duration.ofSeconds(30);

    private final FakeCollector collector = AgentTestSupport.collector();

    @Autowired
    private GrpcServersService grpcServersService;
    @Autowired
    private ClusterArchivedProvider clusterArchivedProvider;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        // Support is set up before the properties that refer to it are registered.
        AgentTestSupport.init();
        registry.add("adcc-agent.cluster-name", () -> CLUSTER);
        // Short delays: queued data is sent every 200 ms and the archived flag is checked every
        // 300 ms.
        registry.add("adcc-agent.execute-send-metrics-delay", () -> 200);
        registry.add("adcc-agent.update-cluster-archived-delay", () -> 300);
        registry.add("adcc-agent.utility.service.enabled", () -> true);
        registry.add("adcc-agent.utility.service.port", () -> UTILITY_PORT);
        registry.add("adcc-agent.utility.service.bin-dir", () -> AgentTestSupport.STUBS.resolve("bin").toString());
        registry.add("adcc-agent.source-executor.socket-folder", SOCKETS::toString);
        registry.add("adcc-agent.socket-executor.dump-enabled", () -> true);
        // Only the first five messages are dumped, in both text and binary form, as checked in
        // dumpsTheFirstMessagesIntoAFile.
        registry.add("adcc-agent.socket-executor.dump.dump-size", () -> 5);
        registry.add("adcc-agent.socket-executor.dump.dump-format", () -> "txt,bin");
        // Process metrics run every second, counters every 500 ms and the server list every 1000
        // ms.
        registry.add("metric.query-interval-in-seconds", () -> 1);
        registry.add("transaction-count.interval", () -> 500);
        registry.add("server.grpc.update-servers-delay", () -> 1000);
        registry.add("eureka.serviceUrl.default", () -> AgentTestSupport.eureka().getUrl());
        registry.add("eureka.client.registry-fetch-interval-seconds", () -> 1);
        registry.add("eureka.client-init-interval-ms", () -> 200);
        registry.add("eureka.update-delay", () -> 1000);
    }

    @AfterAll
    static void removeDumps() {
        // Deletes adcc-agent-*.dump files changed from 1000 ms before STARTED_AT on; older dumps
        // stay, while dumpFile looks only from STARTED_AT itself.
        File[] dumps = new File(System.getProperty("user.dir")).listFiles((dir, name) -> name.startsWith("adcc-agent-") && name.endsWith(".dump"));
        Stream.of(Objects.requireNonNull(dumps)).filter(file -> file.lastModified() >= STARTED_AT - 1000).forEach(File::delete);
    }

    private static Set<Integer> ssids(List<Query> queries) {
        return queries.stream().map(query -> query.getQueryId().getSsid()).collect(Collectors.toSet());
    }

    @Test
    @Order(1)
    void packetsOfEveryTypeGoFromTheSocketsToTheCollector(CapturedOutput output) {
        // Every packet type for session 100 with two queries; the assertions expect the second
        // query under session 101.
        AgentTestSupport.send(SOCKETS, "adcc_ulp.sock", "--what", "all", "--ssid", "100", "--queries", "2");
        // Segment packets for session 120 on the node metric socket.
        AgentTestSupport.send(SOCKETS, "adcc_node_metric.sock", "--what", "segment", "--ssid", "120", "--queries", "1");

        // The whole block is retried until every assertion holds at once or WAIT runs out.
        await().atMost(WAIT).untilAsserted(() -> {
            assertThat(ssids(collector.queries)).contains(100, 101);
            assertThat(collector.queryStatuses).filteredOn(s -> s.getQueryId().getSsid() == 101)
                    .extracting(Query.QueryStatus::getStatus).contains(Query.QueryStatus.Status.RUNNING, Query.QueryStatus.Status.ENDED);
            // Exactly one Plan message for session 100, whose repeated plan field holds two
            // entries.
            assertThat(collector.plans).filteredOn(p -> p.getQueryId().getSsid() == 100).singleElement()
                    .extracting(Plan::getPlanCount).isEqualTo(2);
            assertThat(collector.nodeStatuses).filteredOn(s -> s.getQueryId().getSsid() == 120)
                    .extracting(Plan.Node.NodeStatus::getStatus).contains(Plan.Node.NodeStatus.Status.EXECUTING, Plan.Node.NodeStatus.Status.FINISHED);
            // NodeMetric as sent, and NodeStatusMetric converted into a NodeMetric
            assertThat(collector.nodeMetrics).filteredOn(m -> m.getQueryId().getSsid() == 100)
                    .extracting(Plan.Node.NodeMetric::getTuplesCount).contains(42L, 10L);
            assertThat(collector.transactions).filteredOn(t -> t.getSsid() == 101)
                    .extracting(TransactionStatus::getStatus).contains(TransactionStatus.Status.ACTIVE, TransactionStatus.Status.COMMITTED);
            assertThat(collector.resourceGroups).extracting(rg -> rg.getPid()).contains(10100, 10101);
            // The spill for session 120 carries the hash of the lowercased cluster name.
            assertThat(collector.spills).filteredOn(s -> s.getSpills(0).getQueryId().getSsid() == 120)
                    .singleElement().satisfies(s -> assertThat(s.getCluster()).isEqualTo(StringUtil.getHashcodeFromLowerCaseString(CLUSTER)));
        });
        // Once all of the above has arrived, the collector has seen that cluster hash and no
        // other.
        assertThat(collector.clusters).containsOnly(StringUtil.getHashcodeFromLowerCaseString(CLUSTER));

        // a message of several segments is put together again
        AgentTestSupport.send(SOCKETS, "adcc_ulp.sock", "--what", "big", "--ssid", "110", "--text-kb", "200");
        // Session 110's query text must exceed 200 * 1024 = 204800 characters.
        await().atMost(WAIT).untilAsserted(() -> assertThat(collector.queries).filteredOn(q -> q.getQueryId().getSsid() == 110)
                .singleElement().satisfies(q -> assertThat(q.getText()).hasSizeGreaterThan(200 * 1024)));

        // types without a handler and unknown types are logged and dropped
        AgentTestSupport.send(SOCKETS, "adcc_ulp.sock", "--what", "unknown");
        // Read from the captured stdout: a LockSnapshot, an Empty and a packet of type 42 each
        // leave their own line.
        await().atMost(WAIT).untilAsserted(() -> assertThat(output.getOut())
                .contains("Unknown class: ADBCC.agent.LockSnapshot", "Unknown class: com.google.protobuf.Empty", "Error: unknown type 42"));
    }

    @Test
    @Order(3)
    void processMetricsAndMetricCountersAreSent() throws Exception {
        // exec -a gives a sleeping process a postgres-style title, so it shows up among the
        // process metrics. The assertions expect con77 as session 77, cmd5 as count 5 and seg-1 as
        // segment -1.
        Process postgres = new ProcessBuilder("bash", "-c",
                "exec -a 'postgres:  5432, gpadmin postgres 127.0.0.1(4321) con77 seg-1 cmd5 idle' sleep 120").start();
        try {
            await().atMost(WAIT).untilAsserted(() -> assertThat(collector.processMetrics)
                    .flatExtracting(ProcessMetricSnapshot::getMetricsList)
                    .anySatisfy(metric -> {
                        assertThat(metric.getSessionId()).isEqualTo(77);
                        assertThat(metric.getCcnt()).isEqualTo(5);
                        assertThat(metric.getSegId()).isEqualTo(-1);
                        assertThat(metric.getRss()).isPositive();
                    }));
        } finally {
            // Killed even when the wait fails.
            postgres.destroy();
        }

        // Counters already received are skipped, so the sums cover only what follows this send.
        int before = collector.metricCounters.size();
        AgentTestSupport.send(SOCKETS, "adcc_ulp.sock", "--what", "all", "--ssid", "130", "--queries", "2");
        await().atMost(WAIT).untilAsserted(() -> {
            List<AdccServiceModel.MetricCounters> counters = collector.metricCounters.subList(before, collector.metricCounters.size());
            // Summed because the two queries and two transactions of session 130 may be counted in
            // different 500 ms runs, and each run reports only its own increments.
            assertThat(counters.stream().mapToLong(AdccServiceModel.MetricCounters::getQueryCount).sum()).isEqualTo(2);
            assertThat(counters.stream().mapToLong(AdccServiceModel.MetricCounters::getTransactionCount).sum()).isEqualTo(2);
        });
    }

    @Test
    @Order(4)
    void findsTheCollectorThroughEurekaAndDropsDataWhileTheClusterIsArchived() {
        // The servers were learned through Eureka: one QUERY target at the collector's port, one
        // SYSTEM server, and at least one health check.
        assertThat(grpcServersService.getServers(ServerRole.QUERY)).extracting(ServerDto::getTarget)
                .containsExactly("127.0.0.1:" + collector.getPort());
        assertThat(grpcServersService.getServers(ServerRole.SYSTEM)).hasSize(1);
        assertThat(collector.healthChecks.get()).isPositive();

        // While the collector reports archived, session 140 is sent once the provider sees the
        // flag. The finally clears the flag even if the wait fails, so later tests are not
        // archived.
        collector.archived.set(true);
        try {
            await().atMost(WAIT).until(clusterArchivedProvider::get);
            AgentTestSupport.send(SOCKETS, "adcc_ulp.sock", "--what", "all", "--ssid", "140", "--queries", "1");
        } finally {
            collector.archived.set(false);
        }
        // The flag clears, session 141 is sent and awaited, and only then is 140 checked as
        // absent.
        await().atMost(WAIT).until(() -> !clusterArchivedProvider.get());
        AgentTestSupport.send(SOCKETS, "adcc_ulp.sock", "--what", "all", "--ssid", "141", "--queries", "1");
        await().atMost(WAIT).untilAsserted(() -> assertThat(ssids(collector.queries)).contains(141));
        assertThat(ssids(collector.queries)).doesNotContain(140);
    }

    @Test
    @Order(5)
    void registersWithEurekaWithItsMetadataAndLoadRatio() {
        // Among the registrations the Eureka server recorded, one ADCC-AGENT instance must carry
        // the cluster name, the utility flag, the utility port and a positive load-ratio.requests.
        await().atMost(WAIT).untilAsserted(() -> assertThat(AgentTestSupport.eureka().registrations)
                .filteredOn(instance -> instance.path("app").asText().equals("ADCC-AGENT"))
                .anySatisfy(instance -> {
                    JsonNode metadata = instance.path("metadata");
                    assertThat(metadata.path("cluster-name").asText()).isEqualTo(CLUSTER);
                    assertThat(metadata.path("utility-service-enabled").asText()).isEqualTo("true");
                    assertThat(metadata.path("grpc.port").asText()).isEqualTo(String.valueOf(UTILITY_PORT));
                    assertThat(metadata.path("load-ratio.requests").asLong()).isPositive();
                }));
    }

    @Test
    @Order(6)
    void utilityServiceWritesGucsAndReloadsThroughTheClusterUtilities() throws Exception {
        // Plaintext gRPC channel to the agent's utility service.
        ManagedChannel channel = NettyChannelBuilder.forAddress("127.0.0.1", UTILITY_PORT).usePlaintext().build();
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", null);
             Statement statement = connection.createStatement()) {
            AdbUtilityServiceGrpc.AdbUtilityServiceBlockingStub stub = AdbUtilityServiceGrpc.newBlockingStub(channel);
            // Writes the parameter through the agent, then asks it to reload the cluster
            // configuration.
            stub.gucWrite(AdbUtilityServiceModel.GUCWriteRequest.newBuilder().setName("log_min_duration_statement").setValue("61234").build());
            stub.adbReload(Empty.getDefaultInstance());
            await().atMost(WAIT).untilAsserted(() -> {
                // A fresh connection on each attempt reads the setting as the server holds it
                // after the reload.
                try (Connection fresh = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", null);
                     ResultSet rs = fresh.createStatement().executeQuery("show log_min_duration_statement")) {
                    rs.next();
                    assertThat(rs.getString(1)).isEqualTo("61234ms");
                }
            });
            // An unknown parameter comes back as a gRPC error whose message names it.
            assertThatThrownBy(() -> stub.gucWrite(AdbUtilityServiceModel.GUCWriteRequest.newBuilder().setName("no_such_guc").setValue("1").build()))
                    .isInstanceOf(StatusRuntimeException.class).hasMessageContaining("no_such_guc");
            statement.execute("ALTER SYSTEM RESET log_min_duration_statement");
            statement.execute("SELECT pg_reload_conf()");
        } finally {
            channel.shutdownNow();
        }
    }

    @Test
    @Order(7)
    void dumpsTheFirstMessagesIntoAFile() {
        // Runs after earlier tests have sent more than five messages, so the dump holds its
        // closing line.
        await().atMost(WAIT).untilAsserted(() -> {
            String dump = Files.readString(dumpFile("txt"));
            assertThat(dump).contains("## Dump writing stop", "queryId");
            // five messages, each after a separator line, and the closing separator
            String[] blocks = dump.split("------------------------------------", -1);
            assertThat(blocks).hasSize(7);
            // the binary dump holds the same five messages, each as its bytes, one after the other
            Map<String, byte[]> sent = Stream.of(collector.transactions, collector.queries, collector.queryStatuses, collector.plans,
                            collector.nodeStatuses, collector.nodeMetrics, collector.resourceGroups, collector.spills)
                    .flatMap(List::stream).collect(Collectors.toMap(m -> m.toString().strip(), Message::toByteArray, (a, b) -> a));
            // sent maps each message the collector received, by its stripped text form, to its
            // bytes, and the first wins on equal text. A dumped message that was never received
            // makes requireNonNull fail.
            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            for (int i = 1; i <= 5; i++) {
                expected.write(Objects.requireNonNull(sent.get(blocks[i].strip())));
            }
            // The binary dump must be exactly the five messages' bytes, in the text dump's order.
            assertThat(Files.readAllBytes(dumpFile("bin"))).isEqualTo(expected.toByteArray());
        });
    }

    private static Path dumpFile(String format) {
        // Exactly one dump of the format, named adcc-agent-*.<format>.dump and changed since
        // STARTED_AT, must exist.
        File[] dumps = new File(System.getProperty("user.dir"))
                .listFiles((dir, name) -> name.startsWith("adcc-agent-") && name.endsWith("." + format + ".dump"));
        List<Path> files = Stream.of(Objects.requireNonNull(dumps)).filter(file -> file.lastModified() >= STARTED_AT)
                .map(File::toPath).toList();
        assertThat(files).hasSize(1);
        return files.get(0);
    }
}
