/*
 * Runs the agent under the olap profile twice. One copy runs in this test's Spring context as the
 * coordinator, and the other runs as a child JVM for the segment host. Both use the shared COMMON
 * options, the same fake Eureka and the same fake collector. properties() configures the
 * in-context agent before its context starts. startExecutor launches the second process and blocks
 * until its output reports startup, and stopExecutor ends that process after all tests. The test
 * drives each node through its own socket folder with the extension sender, then waits until the
 * collector has received both nodes' data for query 300 and one group for the short queries.
 */
package io.arenadata.adcc.agent;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import ADBCC.adccService.AdccServiceModel;
import ADBCC.agent.Plan;
import ADBCC.agent.Query;
import ADBCC.agent.SpillSnapshot;

import io.arenadata.adcc.agent.support.AgentTestSupport;
import io.arenadata.adcc.agent.support.FakeCollector;
import io.arenadata.adcc.agent.ulp.jni.NativeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * OLAP mode: the coordinator's agent (this test's context) and a segment host's agent (a second
 * process) share the active queries over Hazelcast. Long queries are sent in full, by both nodes;
 * short ones are sent as one short query group.
 */
@SpringBootTest(classes = AgentBootstrap.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
@ActiveProfiles("olap")
class OlapModeTest {
    /**
     * Each node gets its own socket folder, so the two agents never share a ULP socket, and the
     * test picks the node to feed by choosing a folder.
     */
    private static final Path MASTER_SOCKETS = AgentTestSupport.tempDir("agent-master");
    private static final Path EXECUTOR_SOCKETS = AgentTestSupport.tempDir("agent-executor");
    /**
     * This is the upper bound for the await loop in the test; the agents send asynchronously, so
     * the assertions are retried until then.
     */
    private static final Duration WAIT = Duration.ofSeconds(40);
    /**
     * The options are written as command-line arguments so the child process can take them
     * unchanged, while properties() turns the same strings into registry entries. Both nodes
     * therefore run on identical settings.
     */
    private static final List<String> COMMON = List.of(
            "--adcc-agent.cluster-name=olap-cluster",
            "--adcc-agent.execute-send-metrics-delay=200",
            "--adcc-agent.cache.queryIdCache.moveToActiveTimeoutSeconds=2",
            "--adcc-agent.cache.queryIdCache.scheduleMs=500",
            "--adcc-agent.cache.shortQueryGroupCache.expireAfterWriteSeconds=3",
            "--spring.hazelcast.config=classpath:hazelcast-test.yaml",
            "--metric.query-interval-in-seconds=60",
            "--server.grpc.update-servers-delay=1000",
            "--eureka.client.registry-fetch-interval-seconds=1");

    private static Process executor;

    /**
     * This is the single collector kept by AgentTestSupport. Every test in this JVM reads the same
     * lists, which the agents reach through the shared Eureka registration.
     */
    private final FakeCollector collector = AgentTestSupport.collector();

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) {
        // init must run first: it sets the native library and Eureka system properties before the
        // context reads them, and it starts the fakes that eureka() returns below.
        AgentTestSupport.init();
        COMMON.forEach(option -> {
            // substring(2) drops the leading "--", and a split limit of 2 keeps any further '='
            // inside the value. For example, "--metric.query-interval-in-seconds=60" yields the
            // key metric.query-interval-in-seconds and the value 60.
            String[] keyValue = option.substring(2).split("=", 2);
            registry.add(keyValue[0], () -> keyValue[1]);
        });
        // Only the coordinator enables the utility service; the executor process is started with
        // it set to false.
        registry.add("adcc-agent.utility.service.enabled", () -> true);
        // The port is chosen once and captured, so the supplier returns the same value every time
        // it is read.
        int port = AgentTestSupport.freePort();
        registry.add("adcc-agent.utility.service.port", () -> port);
        registry.add("adcc-agent.source-executor.socket-folder", MASTER_SOCKETS::toString);
        registry.add("eureka.serviceUrl.default", () -> AgentTestSupport.eureka().getUrl());
    }

    /**
     * The segment host's agent runs in a process of its own, as on a real segment host.
     */
    @BeforeAll
    static void startExecutor() throws Exception {
        // The child JVM uses this JVM's classpath and main class. It gets the library path as a -D
        // option because System.setProperty in init only affects the current JVM.
        List<String> command = new java.util.ArrayList<>(List.of(AgentTestSupport.javaCommand(),
                "-cp", System.getProperty("java.class.path"),
                "-D" + NativeUtils.LIBRARY_PROPERTY + "=" + AgentTestSupport.LIBRARY,
                AgentBootstrap.class.getName(),
                "--spring.profiles.active=olap",
                "--adcc-agent.utility.service.enabled=false",
                "--adcc-agent.source-executor.socket-folder=" + EXECUTOR_SOCKETS,
                "--eureka.serviceUrl.default=" + AgentTestSupport.eureka().getUrl()));
        // The shared options come after the node-specific ones, so both nodes carry the same
        // cluster name, Hazelcast config and timings.
        command.addAll(COMMON);
        Path log = Path.of("target", "olap-executor.log");
        // Merging stderr into stdout lets a single reader drain all output, so the child never
        // blocks on a full pipe.
        executor = new ProcessBuilder(command).redirectErrorStream(true).start();
        CountDownLatch started = new CountDownLatch(1);
        // The reader thread does two jobs: it copies every line to the log file, and it releases
        // the latch when the startup line appears.
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(executor.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = lines.readLine()) != null) {
                    // Each line is appended separately, and CREATE makes the first write create
                    // the file. Output from an earlier run stays in front of the new lines.
                    Files.writeString(log, line + System.lineSeparator(), StandardCharsets.UTF_8,
                            java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
                    // The latch counts down only once, so later matching lines have no effect.
                    if (line.contains("ADCC Agent started.")) {
                        started.countDown();
                    }
                }
            } catch (IOException ignored) {
                // the process ended
            }
        });
        // A daemon thread cannot keep the test JVM alive if the child process never closes its
        // output.
        reader.setDaemon(true);
        reader.start();
        // Startup fails after 120 s, and the failure message points at the log file.
        assertThat(started.await(120, TimeUnit.SECONDS)).as("executor agent started, see " + log.toAbsolutePath()).isTrue();
    }

    @AfterAll
    static void stopExecutor() throws Exception {
        if (executor != null) {
            // destroy asks the process to stop normally; destroyForcibly follows only if it has
            // not exited within 30 s.
            executor.destroy();
            if (!executor.waitFor(30, TimeUnit.SECONDS)) {
                executor.destroyForcibly();
            }
        }
    }

    /**
     * The executor holds segment data for ssid 300 and 301, but the coordinator only reports 300.
     * Query 300 should therefore be sent once with node statuses and spills from both nodes, while
     * 301 is never sent.
     */
    @Test
    void longQueriesAreSentByBothNodesAndShortOnesAsAGroup() {
        // The segment's data of query 300 (long) and 301 (never started) waits on the executor node
        AgentTestSupport.send(EXECUTOR_SOCKETS, "adcc_ulp.sock", "--what", "segment", "--ssid", "300", "--queries", "2");
        // The coordinator sees query 300 run 5 s and queries 400-402 end at once
        AgentTestSupport.send(MASTER_SOCKETS, "adcc_ulp.sock", "--what", "all", "--ssid", "300", "--queries", "1", "--duration", "5");
        // With "--queries" set to 3, ssids 400, 401 and 402 are created, each with a duration of
        // 0.
        AgentTestSupport.send(MASTER_SOCKETS, "adcc_ulp.sock", "--what", "all", "--ssid", "400", "--queries", "3", "--duration", "0");

        await().atMost(WAIT).untilAsserted(() -> {
            // The size must be exactly 1: both nodes know query 300, but it is created only once.
            assertThat(collector.queries).filteredOn(q -> q.getQueryId().getSsid() == 300).hasSize(1);
            assertThat(collector.queryStatuses).filteredOn(s -> s.getQueryId().getSsid() == 300)
                    .extracting(Query.QueryStatus::getStatus).contains(Query.QueryStatus.Status.ENDED);
            // two node statuses and one spill from each node
            assertThat(collector.nodeStatuses).filteredOn(s -> s.getQueryId().getSsid() == 300)
                    .extracting(Plan.Node.NodeStatus::getStatus).containsExactlyInAnyOrder(
                            Plan.Node.NodeStatus.Status.EXECUTING, Plan.Node.NodeStatus.Status.FINISHED,
                            Plan.Node.NodeStatus.Status.EXECUTING, Plan.Node.NodeStatus.Status.FINISHED);
            // Spills arrive as whole snapshots, so they are flattened before being filtered by
            // ssid.
            assertThat(collector.spills).flatExtracting(SpillSnapshot::getSpillsList)
                    .filteredOn(spill -> spill.getQueryId().getSsid() == 300).hasSize(2);
            assertThat(collector.shortQueryGroups).singleElement().satisfies(group -> {
                assertThat(group.getSqlId()).isEqualTo(4242);
                assertThat(group.getPlan().getPlanCount()).isEqualTo(2);
                assertThat(group.getStatisticList()).extracting(AdccServiceModel.ShortQueryGroup.ShortQueryStatistic::getTotalCount)
                        .containsExactly(3);
            });
        });
        // These checks run after the await loop, once the group has arrived, so at that point the
        // short queries must not have been sent one by one.
        assertThat(collector.queries).noneMatch(q -> q.getQueryId().getSsid() >= 400 && q.getQueryId().getSsid() <= 402);
        // The coordinator never reported 301, so its segment data must not produce node statuses.
        assertThat(collector.nodeStatuses).noneMatch(s -> s.getQueryId().getSsid() == 301);
        assertThat(collector.transactions).noneMatch(t -> t.getSsid() >= 400 && t.getSsid() <= 402);
    }
}
