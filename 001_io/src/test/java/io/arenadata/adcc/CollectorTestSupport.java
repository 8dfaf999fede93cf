/*
 * Shared base for the collector's integration tests. createDatabases, called from a subclass's
 * @DynamicPropertySource before the context starts, builds a PostgreSQL database and a ClickHouse
 * database, loads their schemas, seeds the clusters and points both datasources at them.
 * DropDatabases removes them after the class. The static database name is the only state linking
 * those two steps. Each test opens its own plaintext gRPC channel to the collector with two
 * blocking stubs and closes it afterwards. The static helpers build query ids, labels and
 * timestamps, and wait for records that the collector's queue writes asynchronously.
 */
package io.arenadata.adcc;

import ADBCC.AdccServiceGrpc;
import ADBCC.AdccUpdateServiceGrpc;
import ADBCC.agent.QueryId;
import ADBCC.agent.TimeStamp;

import io.arenadata.adcc.common.CommonConfiguration;
import io.grpc.ManagedChannel;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.Duration;
import java.util.TimeZone;
import java.util.UUID;

import org.awaitility.Awaitility;
import org.awaitility.core.ThrowingRunnable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.lognet.springboot.grpc.context.LocalRunningGrpcPort;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;

/**
 * The whole collector, started from its application.yml with its gRPC server on a free port, against
 * a fresh PostgreSQL database (schema from 006_querydb's adcc.sql) and a fresh ClickHouse database
 * (005_metricdb's clickhouse.sql) per test class; both are dropped after the class. Cluster 1 is
 * active, cluster 2 archived, cluster 99 unknown. The Eureka client neither registers nor fetches.
 */
@ExtendWith(CollectorTestSupport.DropDatabases.class)
@SpringBootTest(classes = AdccGrpcApplication.class, webEnvironment = SpringBootTest.WebEnvironment.NONE, properties = {
        "grpc.port=0",
        "adcc.queue.delay=200",
        "eureka.client.register-with-eureka=false",
        "eureka.client.fetch-registry=false"})
@DirtiesContext
public abstract class CollectorTestSupport {
    // Cluster ids used by the tests. ACTIVE and ARCHIVED get rows in createDatabases, but UNKNOWN
    // is never inserted, so it has no cluster row.
    protected static final int ACTIVE = 1;
    protected static final int ARCHIVED = 2;
    protected static final int UNKNOWN = 99;
    /**
     * Segments of the active cluster: the master (-1) and segments 0 and 1.
     */
    private static final String TOPOLOGY =
            "[{\"segmentId\":-1,\"hostname\":\"mdw\"},{\"segmentId\":0,\"hostname\":\"sdw1\"},{\"segmentId\":1,\"hostname\":\"sdw1\"}]";
    // Base JDBC URL; createDatabases and DropDatabases append either the maintenance database
    // "postgres" or the test database name.
    private static final String PG = "jdbc:postgresql://127.0.0.1:5432/";
    // ClickHouse HTTP endpoint; clickhouse() posts each SQL statement as the request body and
    // names the target database in the query string.
    private static final String CH_HTTP = "http://127.0.0.1:8123/";

    // Static because it is set in the static property-source path and read again by the static
    // DropDatabases callback. Each createDatabases call overwrites it.
    private static String database;

    static {
        // as the program's main does: times are stored in the zone of the shared clock (UTC)
        TimeZone.setDefault(TimeZone.getTimeZone(CommonConfiguration.SYSTEM_CLOCK.getZone()));
    }

    // Receives the port the gRPC server actually bound, since grpc.port=0 in the test properties
    // lets it pick a free one.
    @LocalRunningGrpcPort
    protected int grpcPort;
    @Autowired
    protected JdbcTemplate jdbcTemplate;
    // Both JdbcTemplate fields have the same type; Spring tells them apart by falling back to the
    // field name as the bean name when several candidates match.
    @Autowired
    protected JdbcTemplate clickhouseJdbcTemplate;

    private ManagedChannel channel;
    protected AdccServiceGrpc.AdccServiceBlockingStub agent;
    protected AdccUpdateServiceGrpc.AdccUpdateServiceBlockingStub updates;

    // The steps must run in this order: create the PostgreSQL database while connected to
    // "postgres", then connect to the new database for the schema and seed rows, then create and
    // fill the ClickHouse database, and last register the URLs that Spring reads when it builds
    // the datasources.
    protected static void createDatabases(DynamicPropertyRegistry registry) throws Exception {
        // Dropping the hyphens leaves 32 hex digits, so the name is a valid unquoted identifier.
        // For example, "collector_test_" (15 characters) plus 32 gives 47 characters.
        database = "collector_test_" + UUID.randomUUID().toString().replace("-", "");
        try (Connection connection = DriverManager.getConnection(PG + "postgres", "postgres", "");
             Statement statement = connection.createStatement()) {
            // Run through the maintenance database, because the test database does not exist yet
            // and no connection can be opened to it.
            statement.execute("CREATE DATABASE " + database);
        }
        try (Connection connection = DriverManager.getConnection(PG + database, "postgres", "");
             Statement statement = connection.createStatement()) {
            // The path is relative to the working directory, so the tests must run from the 001_io
            // module directory. The whole script is sent in a single execute call.
            statement.execute(Files.readString(Path.of("../006_querydb/src/main/resources/schema/adcc.sql")));
            // Only the active cluster gets the segment topology JSON; the archived one gets NULL.
            statement.execute("INSERT INTO adcc.cluster (id, cluster_name, archived, topology) VALUES "
                    + "(" + ACTIVE + ", 'active', false, '" + TOPOLOGY + "'), (" + ARCHIVED + ", 'archived', true, NULL)");
        }
        // Run against "default", since the new ClickHouse database cannot be named as the target
        // until it exists.
        clickhouse("default", "CREATE DATABASE " + database);
        // Full-line "--" comments are stripped first, using multiline anchors. Otherwise a ';'
        // inside a comment would split a statement, and a trailing comment would become a
        // non-blank chunk sent as its own statement.
        String schema = new String(CollectorTestSupport.class.getClassLoader()
                .getResourceAsStream("schema/clickhouse.sql").readAllBytes(), StandardCharsets.UTF_8)
                .replaceAll("(?m)^--.*$", "");
        // Each ';'-separated statement is posted in its own HTTP request.
        for (String statement : schema.split(";")) {
            // Skips the empty text after the final ';' and any chunk that held only comments.
            if (!statement.isBlank()) {
                clickhouse(database, statement);
            }
        }
        // currentSchema=adcc lets the collector's unqualified table names resolve to the adcc
        // schema created by the script.
        registry.add("spring.datasource.postgres.jdbc-url", () -> PG + database + "?currentSchema=adcc");
        registry.add("spring.datasource.clickhouse.jdbc-url", () -> "jdbc:clickhouse://127.0.0.1:8123/" + database + "?compress=0");
    }

    /**
     * Registered before the Spring extension, so it runs after the class's context has been closed.
     */
    static class DropDatabases implements AfterAllCallback {
        @Override
        public void afterAll(ExtensionContext extensionContext) throws Exception {
            // IF EXISTS keeps the callback from failing when creation never got that far. WITH
            // (FORCE) makes PostgreSQL drop the database even if connections from the closed
            // context's pool are still open.
            try (Connection connection = DriverManager.getConnection(PG + "postgres", "postgres", "");
                 Statement statement = connection.createStatement()) {
                statement.execute("DROP DATABASE IF EXISTS " + database + " WITH (FORCE)");
            }
            clickhouse("default", "DROP DATABASE IF EXISTS " + database);
        }
    }

    // Any status other than 200 throws, with ClickHouse's response body as the message, so setup
    // stops at the first statement that fails.
    private static void clickhouse(String db, String sql) throws IOException, InterruptedException {
        HttpResponse<String> response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create(CH_HTTP + "?database=" + db))
                        .POST(HttpRequest.BodyPublishers.ofString(sql)).build(),
                HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IllegalStateException(response.body());
        }
    }

    @BeforeEach
    void connect() {
        // A new channel for every test. It uses plaintext because the collector's gRPC server in
        // these tests is started without TLS.
        channel = NettyChannelBuilder.forAddress("127.0.0.1", grpcPort).usePlaintext().build();
        agent = AdccServiceGrpc.newBlockingStub(channel);
        updates = AdccUpdateServiceGrpc.newBlockingStub(channel);
    }

    @AfterEach
    void disconnect() {
        // shutdownNow cancels any call still in flight instead of waiting for it.
        channel.shutdownNow();
    }

    /**
     * Waits until the queued records have reached the databases.
     */
    protected static void eventually(ThrowingRunnable assertion) {
        // Reruns the assertion every 200 ms, which is one adcc.queue.delay period, until it
        // passes. After 15 s it fails with the last assertion error.
        Awaitility.await().atMost(Duration.ofSeconds(15)).pollInterval(Duration.ofMillis(200)).untilAsserted(assertion);
    }

    /**
     * Gives the queue time to flush what it holds (for checks that something did not happen).
     */
    protected static void settle() throws InterruptedException {
        // 1500 ms covers seven full 200 ms queue delays, so anything queued should have been
        // written by the time the negative check runs.
        Thread.sleep(1500);
    }

    protected static QueryId queryId(int tmid, int ssid, int ccnt) {
        return QueryId.newBuilder().setTmid(tmid).setSsid(ssid).setCcnt(ccnt).build();
    }

    /**
     * The label the collector stores a query under: tmid-ssid-ccnt-cluster.
     */
    protected static String label(QueryId queryId, int cluster) {
        // For example, queryId(7, 1, 1) on cluster 1 gives "7-1-1-1".
        return queryId.getTmid() + "-" + queryId.getSsid() + "-" + queryId.getCcnt() + "-" + cluster;
    }

    protected static TimeStamp at(long epochSecond) {
        // Only seconds are set; the timestamp's other fields keep their protobuf defaults.
        return TimeStamp.newBuilder().setSec(epochSecond).build();
    }
}
