/*
 * Extends the HTTP test base with what the cluster jobs reach: two PostgreSQL databases loaded
 * from scripts under stubs/cluster, a ClickHouse database built from /schema/clickhouse.sql, and
 * an in-process gRPC server for AdbUtilityService. startClusters names every database after the
 * test class, creates them, and starts the gRPC server on a free port. clusterProperties points
 * the application's ClickHouse datasource at that database, and stopClusters stops the server and
 * drops everything. Subclasses register clusters through the REST API, and agentOf makes the
 * mocked Eureka client return the gRPC server as a cluster's agent.
 */
package io.arenadata.adcc.ui;

import static org.mockito.Mockito.when;

import ADBCC.AdbUtilityServiceGrpc;
import ADBCC.adbUtilityService.AdbUtilityServiceModel;
import com.google.protobuf.Empty;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.shared.Application;
import io.arenadata.adcc.common.util.StringUtil;
import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Adds what the cluster jobs talk to: two monitored clusters made of fresh PostgreSQL databases
 * with the stand-ins of stubs/cluster (version 6 and 7, one segment host each), a fresh ClickHouse
 * database with 005_metricdb's tables, and an agent stand-in serving AdbUtilityService that Eureka
 * names for the version 6 cluster. It changes that cluster's adcc.* settings as the stand-in
 * gpconfig and gpstop do.
 */
abstract class ClusterTestSupport extends UiHttpTestSupport {
    /**
     * Every cluster database is reached on this local PostgreSQL as postgres with an empty
     * password; the database name is appended to the URL.
     */
    static final String PG = "jdbc:postgresql://127.0.0.1:5432/";
    /**
     * Only the application's datasource uses this JDBC URL; the statements the tests run
     * themselves go to the same port over plain HTTP.
     */
    static final String CLICKHOUSE = "jdbc:clickhouse://127.0.0.1:8123/";

    /**
     * The three database names are set in startClusters. The lambda in clusterProperties reads
     * metrics when the property is resolved, not when it is registered.
     */
    static String adb6;
    static String adb7;
    static String metrics;
    /**
     * The gRPC server's port is published in the Eureka metadata that agentOf builds.
     */
    static Server agent;
    /**
     * Commands the gRPC service has received, in order. The list is copy-on-write because calls
     * arrive on server threads while tests read it.
     */
    static final List<String> agentCalls = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void startClusters(final org.junit.jupiter.api.TestInfo info) throws Exception {
        // The lower-cased simple class name keeps each test class's databases apart, e.g.
        // ui_test_clusterstatisticstest_adb6.
        String prefix = "ui_test_" + info.getTestClass().orElseThrow().getSimpleName().toLowerCase();
        adb6 = prefix + "_adb6";
        adb7 = prefix + "_adb7";
        metrics = prefix + "_metrics";
        // The last argument is the list of value pairs that createStandIn writes for both resource
        // groups; version 6 and version 7 get different lists.
        createStandIn(adb6, "adb6.sql", "(1, '20'), (2, '30'), (3, '30'), (4, '80'), (5, '0'), (6, '0'), (7, '-1')");
        createStandIn(adb7, "adb7.sql", "(1, '20'), (2, '20'), (3, '100'), (4, '-1'), (5, '-1'), (6, '500')");
        // Dropping first means a database left behind by an aborted run cannot make CREATE fail.
        clickhouse("default", "DROP DATABASE IF EXISTS " + metrics);
        clickhouse("default", "CREATE DATABASE " + metrics);
        // Lines starting with -- are removed before splitting on ';', so a semicolon in a comment
        // line cannot cut a statement in two.
        String ddl = Arrays.stream(resource("/schema/clickhouse.sql").split("\n"))
                .filter(line -> !line.trim().startsWith("--"))
                .collect(Collectors.joining("\n"));
        for (String sql : ddl.split(";")) {
            // Blank pieces, such as the one after the last ';', are skipped.
            if (!sql.isBlank()) {
                clickhouse(metrics, sql);
            }
        }
        // The list is static, so calls recorded for a previous test class are cleared here.
        agentCalls.clear();
        // Port 0 lets the system pick a free port, which agent.getPort() reports afterwards.
        agent = ServerBuilder.forPort(0).addService(new Agent()).build().start();
    }

    @DynamicPropertySource
    static void clusterProperties(final DynamicPropertyRegistry registry) {
        // The application's ClickHouse datasource uses this class's metrics database, not any
        // configured one.
        registry.add("spring.datasource.clickhouse.jdbc-url", () -> CLICKHOUSE + metrics + "?compress=0");
    }

    @AfterAll
    static void stopClusters() throws SQLException {
        agent.shutdownNow();
        try (Connection connection = DriverManager.getConnection(PG + "postgres", "postgres", "");
             Statement statement = connection.createStatement()) {
            // WITH (FORCE) ends sessions still open on the database, for example the application's
            // own, which would otherwise block the drop.
            statement.execute("DROP DATABASE IF EXISTS " + adb6 + " WITH (FORCE)");
            statement.execute("DROP DATABASE IF EXISTS " + adb7 + " WITH (FORCE)");
        }
        clickhouse("default", "DROP DATABASE IF EXISTS " + metrics);
    }

    /**
     * One statement over ClickHouse's HTTP interface, in the given database (the JDBC driver runs
     * DDL in the default database whatever the URL names).
     */
    static void clickhouse(final String database, final String sql) {
        try {
            HttpResponse<String> response = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI.create("http://127.0.0.1:8123/?database=" + database))
                            .POST(HttpRequest.BodyPublishers.ofString(sql)).build(),
                    HttpResponse.BodyHandlers.ofString());
            // Any answer other than 200 becomes an exception carrying the statement and
            // ClickHouse's error text, so a failed setup step stops the run at once.
            if (response.statusCode() != 200) {
                throw new IllegalStateException(sql + ": " + response.body());
            }
        } catch (IOException | InterruptedException e) {
            // I/O errors and interruptions are wrapped unchecked, so callers declare nothing.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A cluster database loaded with the stand-in: a coordinator and two primary segments on
     * sdw1/sdw2 (a mirror too), the resource groups default_group (6437) and admin_group (6438); the
     * stand-in lists its adcc.* GUCs in pg_settings.
     */
    private static void createStandIn(final String database, final String script, final String limits) throws Exception {
        try (Connection connection = DriverManager.getConnection(PG + "postgres", "postgres", "");
             Statement statement = connection.createStatement()) {
            // The drop and create run while connected to the postgres database, because PostgreSQL
            // cannot drop the database a session is connected to.
            statement.execute("DROP DATABASE IF EXISTS " + database + " WITH (FORCE)");
            statement.execute("CREATE DATABASE " + database);
        }
        try (Connection connection = DriverManager.getConnection(PG + database, "postgres", "");
             Statement statement = connection.createStatement()) {
            // The path is relative to the working directory, so the run must start in the module
            // folder for ../stubs/cluster to resolve.
            statement.execute(Files.readString(Path.of("..", "stubs", "cluster", script)));
            // Content -1 is the coordinator on mdw. Contents 0 and 1 are primaries on sdw1 and
            // sdw2, and dbid 4 is a mirror of content 0 on sdw2. sdw1 and sdw2 are the host names
            // the statistics tests ask for.
            statement.execute("INSERT INTO pg_catalog.gp_segment_configuration (dbid, content, role, preferred_role, port, hostname) "
                    + "VALUES (1, -1, 'p', 'p', 5432, 'mdw'), (2, 0, 'p', 'p', 6000, 'sdw1'), (3, 1, 'p', 'p', 6001, 'sdw2'), "
                    + "(4, 0, 'm', 'm', 7000, 'sdw2')");
            statement.execute("INSERT INTO cluster_standin.pg_resgroup VALUES (6437, 'default_group'), (6438, 'admin_group')");
            // Cross join: every pair in limits is written once for each group id, so the seven
            // version 6 pairs give 14 rows.
            statement.execute("INSERT INTO cluster_standin.pg_resgroupcapability SELECT g, t, v FROM (VALUES (6437), (6438)) gs (g), "
                    + "(VALUES " + limits + ") ts (t, v)");
        }
    }

    static String resource(final String name) throws IOException {
        // getResourceAsStream returns null for a missing resource, which fails here with a
        // NullPointerException.
        try (InputStream stream = ClusterTestSupport.class.getResourceAsStream(name)) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Rows of a monitored cluster (its stand-in database).
     */
    static JdbcTemplate cluster(final String database) {
        // A DriverManagerDataSource does not pool, so every query opens its own connection to the
        // named database.
        return new JdbcTemplate(new DriverManagerDataSource(PG + database, "postgres", ""));
    }

    static int clusterId(final String name) {
        // Tests know a cluster's id from its name alone, before or without registering it.
        return StringUtil.getHashcodeFromLowerCaseString(name);
    }

    /**
     * Registers a cluster through the REST API; its id is derived from its name.
     */
    int registerCluster(final Caller caller, final String name, final String database, final String... databases) {
        // The cluster's connection URL points at the given database on the local PostgreSQL.
        // databases lists the databases the cluster is registered with.
        HttpResponse<String> response = caller.write("POST", "/api/clusters", body(Map.of(
                "name", name,
                "databases", List.of(databases),
                "connection", Map.of("url", PG + database, "username", "postgres", "password", "secret"))));
        if (response.statusCode() != 200) {
            throw new IllegalStateException(response.body());
        }
        // The id is not read from the response; it is computed again from the name.
        return clusterId(name);
    }

    /**
     * Eureka knows the agent stand-in as the utility agent of the named cluster.
     */
    void agentOf(final String clusterName) {
        // ADCC-AGENT is the name getApplication is stubbed for. The metadata ties the instance to
        // clusterName, turns the utility service on and gives the gRPC port.
        Application application = new Application("ADCC-AGENT");
        application.addInstance(InstanceInfo.Builder.newBuilder()
                .setAppName("ADCC-AGENT").setInstanceId("agent-" + clusterName).setHostName("127.0.0.1").setIPAddr("127.0.0.1")
                .setMetadata(Map.of("cluster-name", clusterName, "utility-service-enabled", "true",
                        "grpc.port", String.valueOf(agent.getPort())))
                .setStatus(InstanceInfo.InstanceStatus.UP).build());
        // A later call replaces this answer, so only the most recently named cluster has an agent.
        when(eurekaClient.getApplication("ADCC-AGENT")).thenReturn(application);
    }

    static String body(final Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The agent of the version 6 cluster, doing what the stand-in utilities (stubs/agent/bin) do:
     * gpconfig -c leaves the value pending, gpstop -u makes the pending values the settings. Every
     * call is recorded.
     */
    static final class Agent extends AdbUtilityServiceGrpc.AdbUtilityServiceImplBase {
        @Override
        public void gucWrite(final AdbUtilityServiceModel.GUCWriteRequest request, final StreamObserver<Empty> observer) {
            // The call is recorded before the update, so it shows in agentCalls even if the update
            // throws.
            agentCalls.add("gpconfig -c " + request.getName() + " -v " + request.getValue());
            // The value only becomes pending; setting keeps its old value until adbReload.
            cluster(adb6).update("UPDATE cluster_standin.adcc_settings SET pending = ? WHERE name = ?", request.getValue(), request.getName());
            observer.onNext(Empty.getDefaultInstance());
            observer.onCompleted();
        }

        @Override
        public void adbReload(final Empty request, final StreamObserver<Empty> observer) {
            agentCalls.add("gpstop -u");
            // Every pending value moves into setting and pending is cleared. Rows with nothing
            // pending are left alone, so a second reload changes nothing.
            cluster(adb6).update("UPDATE cluster_standin.adcc_settings SET setting = pending, pending = NULL WHERE pending IS NOT NULL");
            observer.onNext(Empty.getDefaultInstance());
            observer.onCompleted();
        }
    }
}
