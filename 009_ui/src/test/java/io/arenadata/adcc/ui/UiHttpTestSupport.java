/*
 * Boots the whole Spring Boot application on a random port for HTTP-level tests, backed by a
 * PostgreSQL database made for each test class and by in-process LDAP, gRPC and HTTP servers that
 * the application reaches through its properties and a mocked EurekaClient. startStandIns must run
 * before the context starts, because the property suppliers read the database name and the ports
 * those servers picked. stopStandIns shuts them down and drops the database. The scheduler service
 * keeps job settings in static AtomicReferences that tests read back after calling the REST API.
 * Caller acts as a browser session over java.net.http, and auditOperations reads the audit tables
 * through the application's own JdbcTemplate.
 */
package io.arenadata.adcc.ui;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.when;

import ADBCC.SchedulerJobServiceGrpc;
import ADBCC.scheduler.SchedulerJobModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.protobuf.Empty;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.shared.Application;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import io.arenadata.discovery.RegistryApplicationModel;
import io.arenadata.discovery.RegistryApplicationServiceGrpc;
import io.arenadata.stub.ldap.LdapStubServer;
import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.bean.override.mockito.MockitoBean;

/**
 * Starts the whole REST server on a random port against a fresh PostgreSQL database of its own
 * (created from 006_querydb's adcc.sql and ui-test-data.sql, dropped afterwards), the LDAP stand-in,
 * and in-test stand-ins for the programs it calls: the registry (gRPC), 008_scheduler's
 * SchedulerJobService (gRPC) and the ADBM server (HTTP). Eureka lookups answer with the last two.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_CLASS)
abstract class UiHttpTestSupport {
    /**
     * Login name and password that admin() sends as HTTP Basic credentials.
     */
    static final String ADMIN = "admin";
    static final String ADMIN_PASSWORD = "admin-pass1";
    /**
     * Shared by the HTTP echo handler, which writes its answer with it, and by json(), which
     * parses response bodies with it.
     */
    static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Base JDBC URL of a local PostgreSQL on its default port. A database name is always appended:
     * either the maintenance database postgres or the per-class database.
     */
    private static final String PG = "jdbc:postgresql://127.0.0.1:5432/";

    /**
     * Set in startStandIns from the test class name, so UserSessionsTest gets
     * ui_test_usersessionstest. It is static because the property suppliers and stopStandIns read
     * it outside any test instance.
     */
    static String database;
    static InMemoryDirectoryServer ldap;
    static Server grpcStandIns;
    static HttpServer adbm;
    /**
     * Job state shared between the gRPC service objects, which are built without a reference to
     * the test, and the tests that inspect it. It is static so both see the same values.
     */
    static final AtomicReference<SchedulerJobModel.DataCleanupJobInfo> cleanupJob = new AtomicReference<>();
    static final AtomicReference<SchedulerJobModel.ExportJobInfo> exportJob = new AtomicReference<>();
    /**
     * Only enableExportJob sets this, so it stays null until a test enables the export job.
     */
    static final AtomicReference<SchedulerJobModel.TargetDataBaseType> exportTargetType = new AtomicReference<>();

    /**
     * Caller.send builds every URL from this port, which is why Caller is an inner class rather
     * than a static one.
     */
    @LocalServerPort
    int port;
    @Autowired
    JdbcTemplate jdbcTemplate;
    /**
     * Replaces the application's EurekaClient with a Mockito mock. Its stubs are applied again in
     * eureka() before each test.
     */
    @MockitoBean
    EurekaClient eurekaClient;

    @BeforeAll
    static void startStandIns(final org.junit.jupiter.api.TestInfo info) throws Exception {
        database = "ui_test_" + info.getTestClass().orElseThrow().getSimpleName().toLowerCase();
        try (Connection connection = DriverManager.getConnection(PG + "postgres", "postgres", "");
             Statement statement = connection.createStatement()) {
            // Dropping first clears a database left behind by an aborted run, so CREATE cannot
            // fail on a name that already exists. WITH (FORCE) also ends any sessions still
            // connected to it.
            statement.execute("DROP DATABASE IF EXISTS " + database + " WITH (FORCE)");
            statement.execute("CREATE DATABASE " + database);
        }
        // CREATE DATABASE cannot switch the current connection, so the scripts run over a second
        // connection to the new database. Each script file goes to the server in a single execute
        // call, so several statements travel in one string.
        try (Connection connection = DriverManager.getConnection(PG + database, "postgres", "");
             Statement statement = connection.createStatement()) {
            // The schema script must run before the data script, which fills its tables.
            statement.execute(resource("/schema/adcc.sql"));
            statement.execute(resource("/ui-test-data.sql"));
        }
        // Port 0 lets the LDAP server pick a free port, which properties later reads back through
        // getListenPort.
        ldap = LdapStubServer.start(0);
        // Gives every test class the same starting cleanup settings, with the job disabled.
        // disableDataCleanupJob later reads this value and flips only the enabled flag, so it must
        // be set before any call arrives.
        cleanupJob.set(SchedulerJobModel.DataCleanupJobInfo.newBuilder()
                .setEnabled(false).setCronExpression("0 0 22 * * ? *").setExpireDuration(86400000).setBatchSize(100).build());
        // The export job starts as the protobuf default instance, with every field unset and
        // enabled false.
        exportJob.set(SchedulerJobModel.ExportJobInfo.getDefaultInstance());
        // One gRPC server on a free port hosts both the registry and the scheduler services. Its
        // port reaches the application twice: as eureka.grpc.targets, and as the scheduler's
        // grpc.port metadata in eureka().
        grpcStandIns = ServerBuilder.forPort(0).addService(new Registry()).addService(new Scheduler()).build().start();
        // Bound to loopback on a free port. A backlog of 0 leaves the queue length to the system
        // default.
        adbm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echo handler that answers every path with the request's method, its full URI including
        // the query, and the user header. A missing header becomes an empty string because Map.of
        // rejects null values.
        adbm.createContext("/", exchange -> {
            byte[] body = JSON.writeValueAsBytes(Map.of(
                    "method", exchange.getRequestMethod(),
                    "path", exchange.getRequestURI().toString(),
                    "user", Optional.ofNullable(exchange.getRequestHeaders().getFirst("X-ADBM-USER")).orElse("")));
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Passing the exact body length makes the server send a Content-Length header instead
            // of a chunked body. close() then ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        adbm.start();
    }

    @DynamicPropertySource
    static void properties(final DynamicPropertyRegistry registry) {
        // Points the postgres datasource at this class's database, with currentSchema=adcc so that
        // unqualified table names resolve into the adcc schema.
        registry.add("spring.datasource.postgres.jdbc-url", () -> PG + database + "?currentSchema=adcc");
        // A negative initialization-fail-timeout makes the pool start without trying a first
        // connection, so the context comes up without a reachable ClickHouse server.
        registry.add("spring.datasource.clickhouse.initialization-fail-timeout", () -> "-1");
        registry.add("ldap.url", () -> "ldap://127.0.0.1:" + ldap.getListenPort());
        // Port 0 makes the application's own gRPC server take a free port, so it cannot clash with
        // the test's gRPC server or with other processes.
        registry.add("grpc.port", () -> "0");
        registry.add("eureka.grpc.targets", () -> "127.0.0.1:" + grpcStandIns.getPort());
        registry.add("eureka.grpc.update-available-delay", () -> "200");
        // These three settings turn off real Eureka registration and fetching, so the mocked
        // client is the only source of applications.
        registry.add("eureka.client.register-with-eureka", () -> "false");
        registry.add("eureka.client.fetch-registry", () -> "false");
        registry.add("spring.cloud.service-registry.auto-registration.enabled", () -> "false");
    }

    @AfterAll
    static void stopStandIns() throws SQLException {
        // Passing true also closes connections that are still open.
        ldap.shutDown(true);
        // shutdownNow cancels calls still in progress instead of waiting for them.
        grpcStandIns.shutdownNow();
        adbm.stop(0);
        // The drop goes through the maintenance database because a connection cannot drop the
        // database it is using. FORCE ends any connections the application's pool still holds to
        // it.
        try (Connection connection = DriverManager.getConnection(PG + "postgres", "postgres", "");
             Statement statement = connection.createStatement()) {
            statement.execute("DROP DATABASE IF EXISTS " + database + " WITH (FORCE)");
        }
    }

    /**
     * Eureka knows the scheduler stand-in (by its gRPC port) and the ADBM stand-in (by its URL).
     */
    @BeforeEach
    void eureka() {
        // The order of these stubs matters: Mockito answers with the latest matching stubbing. Any
        // other name gets null, while the two names stubbed afterwards get their applications.
        when(eurekaClient.getApplication(anyString())).thenReturn(null);
        // The scheduler is found through its grpc.port metadata, which points at the shared gRPC
        // server. No test server listens on port 1 of its home page URL.
        when(eurekaClient.getApplication("ADCC-SCHEDULER")).thenReturn(application("ADCC-SCHEDULER",
                Map.of("grpc.port", String.valueOf(grpcStandIns.getPort())), "http://127.0.0.1:1/"));
        // The echo server is reached only by its home page URL, so its metadata is empty.
        when(eurekaClient.getApplication("ADBM-SERVER")).thenReturn(application("ADBM-SERVER",
                Map.of(), "http://127.0.0.1:" + adbm.getAddress().getPort() + "/"));
    }

    /**
     * Builds an Application holding a single instance in status UP, with instance id name + "-1"
     * and the loopback address as host and IP.
     */
    private static Application application(final String name, final Map<String, String> metadata, final String homePage) {
        Application application = new Application(name);
        application.addInstance(InstanceInfo.Builder.newBuilder()
                .setAppName(name).setInstanceId(name + "-1").setHostName("127.0.0.1").setIPAddr("127.0.0.1")
                .setHomePageUrl(null, homePage).setMetadata(metadata).setStatus(InstanceInfo.InstanceStatus.UP).build());
        return application;
    }

    /**
     * Reads a classpath resource whole as UTF-8 text. A missing resource leaves stream null, and
     * setup then fails with a NullPointerException.
     */
    private static String resource(final String name) throws IOException {
        try (InputStream stream = UiHttpTestSupport.class.getResourceAsStream(name)) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A browser-like caller: keeps its cookies, sends the CSRF token back, logs in with HTTP Basic.
     */
    final class Caller {
        /**
         * Every Caller has its own cookie store, so two Callers are two separate sessions, even
         * when they log in as the same user.
         */
        private final CookieManager cookies = new CookieManager();
        /**
         * The client uses the cookie manager, so JSESSIONID and XSRF-TOKEN cookies set by
         * responses are stored and sent back on later requests.
         */
        private final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).build();
        /**
         * Holds the full Authorization header value. While it is null, send adds no Authorization
         * header.
         */
        private String basic;
        /**
         * Extra headers sent on every request after the default ones. header() overwrites a value
         * stored under the same name.
         */
        private final Map<String, String> headers = new java.util.HashMap<>();

        Caller login(final String username, final String password) {
            basic = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
            return this;
        }

        Caller header(final String name, final String value) {
            headers.put(name, value);
            return this;
        }

        /**
         * Further requests ride on the session only.
         */
        Caller sessionOnly() {
            basic = null;
            return this;
        }

        /**
         * Returns the first stored cookie with this name, whatever URI it was stored for, or empty
         * if the server has set none.
         */
        Optional<String> cookie(final String name) {
            return cookies.getCookieStore().getCookies().stream()
                    .filter(cookie -> cookie.getName().equals(name)).map(HttpCookie::getValue).findFirst();
        }

        HttpResponse<String> send(final String method, final String path, final String body) {
            // Every request carries a JSON content type and X-Requested-With: XMLHttpRequest, even
            // a GET without a body. A null body becomes an empty publisher.
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                    .header("Content-Type", "application/json")
                    .header("X-Requested-With", "XMLHttpRequest");
            Optional.ofNullable(basic).ifPresent(value -> request.header("Authorization", value));
            // Sends the XSRF-TOKEN cookie value back in the X-XSRF-TOKEN header, the
            // cookie-to-header pair that Spring Security's cookie CSRF repository checks by
            // default.
            cookie("XSRF-TOKEN").ifPresent(value -> request.header("X-XSRF-TOKEN", value));
            // HttpRequest.Builder.header adds a header rather than replacing one, so an extra
            // header with a default's name is sent with both values.
            headers.forEach(request::header);
            try {
                // The checked exceptions are wrapped in an unchecked exception so tests need no
                // throws clauses.
                return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        HttpResponse<String> get(final String path) {
            return send("GET", path, null);
        }

        /**
         * A first GET fetches the CSRF cookie when the caller has none yet.
         */
        HttpResponse<String> write(final String method, final String path, final String body) {
            // A fresh Caller that writes first sends a GET, whose response body is ignored, so the
            // store can pick up XSRF-TOKEN. The write then carries the token header. Later writes
            // skip the GET because the cookie is already stored.
            if (cookie("XSRF-TOKEN").isEmpty()) {
                get("/api/app/config-groups/general");
            }
            return send(method, path, body);
        }
    }

    /**
     * Returns a new Caller on every call, so each admin() starts a new session that logs in again.
     */
    Caller admin() {
        return new Caller().login(ADMIN, ADMIN_PASSWORD);
    }

    /**
     * If the body is not JSON, the body itself becomes the exception message, so a failing test
     * shows what the server returned.
     */
    static JsonNode json(final HttpResponse<String> response) {
        try {
            return JSON.readTree(response.body());
        } catch (IOException e) {
            throw new IllegalStateException(response.body(), e);
        }
    }

    /**
     * Registry stand-in: two agents and one collector server.
     */
    static final class Registry extends RegistryApplicationServiceGrpc.RegistryApplicationServiceImplBase {
        /**
         * Always answers with an empty message, which counts as healthy.
         */
        @Override
        public void healthCheck(final Empty request, final StreamObserver<Empty> observer) {
            observer.onNext(Empty.getDefaultInstance());
            observer.onCompleted();
        }

        @Override
        public void getApplications(final RegistryApplicationModel.ApplicationsRequest request,
                                    final StreamObserver<RegistryApplicationModel.Applications> observer) {
            RegistryApplicationModel.Applications.Builder result = RegistryApplicationModel.Applications.newBuilder();
            // Only the names the request asks for are filled in. A request for neither name gets
            // an empty Applications message.
            if (request.getAppNamesList().contains("ADCC-AGENT")) {
                // Two agents in cluster c1 that differ only in last-processed-messages, 10 against
                // 30.
                result.addApplications(RegistryApplicationModel.Application.newBuilder().setName("ADCC-AGENT")
                        .addInstances(agent("agent-1", "10")).addInstances(agent("agent-2", "30")));
            }
            if (request.getAppNamesList().contains("ADCC-SERVER")) {
                result.addApplications(RegistryApplicationModel.Application.newBuilder().setName("ADCC-SERVER")
                        .addInstances(RegistryApplicationModel.Application.Instance.newBuilder().setInstanceId("server-1")
                                .setAppName("ADCC-SERVER").setHostName("server-1").setStatus("UP")
                                .putAllMetadata(Map.of("grpc.port", "6565", "server-roles", "QUERY,SYSTEM"))));
            }
            observer.onNext(result.build());
            observer.onCompleted();
        }

        /**
         * Builds an agent instance with status UP in cluster c1. Its load-ratio metadata is fixed,
         * except the processed count passed in.
         */
        private static RegistryApplicationModel.Application.Instance agent(final String host, final String processed) {
            return RegistryApplicationModel.Application.Instance.newBuilder().setInstanceId(host).setAppName("ADCC-AGENT")
                    .setHostName(host).setStatus("UP")
                    .putAllMetadata(Map.of("cluster-name", "c1", "load-ratio.requests", "5",
                            "load-ratio.last-processed-messages", processed, "load-ratio.interval-sec", "10"))
                    .build();
        }
    }

    /**
     * 008_scheduler stand-in: keeps the settings of the data cleanup job and of the export job
     * (and the export target's type).
     */
    static final class Scheduler extends SchedulerJobServiceGrpc.SchedulerJobServiceImplBase {
        @Override
        public void healthCheck(final Empty request, final StreamObserver<Empty> observer) {
            done(observer, Empty.getDefaultInstance());
        }

        @Override
        public void getInfoDataCleanupJob(final Empty request, final StreamObserver<SchedulerJobModel.DataCleanupJobInfo> observer) {
            // Returns whatever cleanupJob holds, so tests can set it directly or through the
            // enable and disable calls.
            done(observer, cleanupJob.get());
        }

        @Override
        public void enableDataCleanupJob(final SchedulerJobModel.DataCleanupJobEnableRequest request,
                                         final StreamObserver<Empty> observer) {
            // Enabling replaces all the settings with those in the request and sets enabled to
            // true.
            cleanupJob.set(SchedulerJobModel.DataCleanupJobInfo.newBuilder().setEnabled(true)
                    .setCronExpression(request.getCronExpression()).setExpireDuration(request.getExpireDuration())
                    .setBatchSize(request.getBatchSize()).build());
            done(observer, Empty.getDefaultInstance());
        }

        @Override
        public void disableDataCleanupJob(final Empty request, final StreamObserver<Empty> observer) {
            // Disabling keeps the stored cron, duration and batch size and flips only the enabled
            // flag.
            cleanupJob.set(cleanupJob.get().toBuilder().setEnabled(false).build());
            done(observer, Empty.getDefaultInstance());
        }

        @Override
        public void getInfoExportJob(final Empty request, final StreamObserver<SchedulerJobModel.ExportJobInfo> observer) {
            done(observer, exportJob.get());
        }

        @Override
        public void enableExportJob(final SchedulerJobModel.ExportJobEnableRequest request, final StreamObserver<Empty> observer) {
            // Copies every export setting from the request and sets enabled to true.
            exportJob.set(SchedulerJobModel.ExportJobInfo.newBuilder().setEnabled(true)
                    .setCronExpression(request.getCronExpression()).setBatchSize(request.getBatchSize())
                    .setDatabaseConnection(request.getDatabaseConnection()).setInterval(request.getInterval())
                    .setDelay(request.getDelay()).setIsExportResourceGroups(request.getIsExportResourceGroups())
                    .setIsExportSessions(request.getIsExportSessions()).build());
            // The target database type is stored separately, because the ExportJobInfo built above
            // is given no field for it.
            exportTargetType.set(request.getDatabaseType());
            done(observer, Empty.getDefaultInstance());
        }

        @Override
        public void disableExportJob(final Empty request, final StreamObserver<Empty> observer) {
            // Like the cleanup job, disabling keeps every export setting and flips only the
            // enabled flag.
            exportJob.set(exportJob.get().toBuilder().setEnabled(false).build());
            done(observer, Empty.getDefaultInstance());
        }

        /**
         * Completes a unary call with one value and then onCompleted, the order gRPC requires.
         */
        private static <T> void done(final StreamObserver<T> observer, final T value) {
            observer.onNext(value);
            observer.onCompleted();
        }
    }

    /**
     * Returns this class's audit rows for one object type in id order. Each row joins an operation
     * to its object operation to get the operation type, and each map has the keys object_name,
     * operation_type, result and username. result is cast to text so it comes back as a String.
     * Rows pile up across the test methods of one class, because its database is made only once.
     */
    List<Map<String, Object>> auditOperations(final String objectType) {
        return jdbcTemplate.queryForList("SELECT o.object_name, oo.operation_type, CAST(o.operation_result AS text) AS result,"
                + " o.username FROM adcc.audit_operation o JOIN adcc.audit_object_operation oo ON oo.id = o.object_operation_id"
                + " WHERE oo.object_type = ? ORDER BY o.id", objectType);
    }
}
