/*
 * Checks the export policy. A write first asks an in-test HTTP server, registered in the mocked
 * Eureka as ADCC-MIGRATION, to prepare the target, and only then enables the scheduler's job. The
 * server records each request's URI and body in migrations and answers with migrationStatus, so
 * flipping that field from 500 to 200 shows a refused and then an accepted migration. The recorded
 * calls, the job's state and the audit entries all build up over the single test, so its steps
 * depend on their order.
 */
package io.arenadata.adcc.ui;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.when;

import ADBCC.scheduler.SchedulerJobModel;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.shared.Application;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * /api/export-metrics/policy: the export job, kept by 008_scheduler (a stand-in here), whose
 * target is prepared by the migration service (an in-test HTTP stand-in that Eureka names
 * ADCC-MIGRATION and that records every call); audited as JOB.
 */
class ExportPolicyTest extends UiHttpTestSupport {
    private static final String PATH = "/api/export-metrics/policy";
    /**
     * Bound to port 0 so the system picks a free one; that port goes into the Eureka home page
     * URL.
     */
    static HttpServer migration;
    /**
     * Copy-on-write because the server's handler thread adds entries while the test reads them.
     */
    static final List<String> migrations = new CopyOnWriteArrayList<>();
    /**
     * Volatile so the handler thread sees the test's switch to 200. It starts at 500 so that the
     * first migration fails.
     */
    static volatile int migrationStatus = 500;

    @BeforeAll
    static void startMigration() throws IOException {
        migration = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        migration.createContext("/", exchange -> {
            // URI and body joined by a space, e.g. "/api/migration/update/pg {...}".
            migrations.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A 200 gets an empty body. Any other status gets a JSON message, which the UI passes
            // on as its own error text.
            byte[] body = migrationStatus == 200 ? new byte[0] : "{\"message\":\"target refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // For HttpServer, a length of -1 means no body; 0 would mean a chunked body.
            exchange.sendResponseHeaders(migrationStatus, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        migration.start();
    }

    @AfterAll
    static void stopMigration() {
        migration.stop(0);
    }

    @BeforeEach
    void migrationInEureka() {
        Application application = new Application("ADCC-MIGRATION");
        application.addInstance(InstanceInfo.Builder.newBuilder()
                .setAppName("ADCC-MIGRATION").setInstanceId("migration-1").setHostName("127.0.0.1").setIPAddr("127.0.0.1")
                .setHomePageUrl(null, "http://127.0.0.1:" + migration.getAddress().getPort())
                .setStatus(InstanceInfo.InstanceStatus.UP).build());
        // Stubbed before each test, so the migration server is found by name with its current
        // port.
        when(eurekaClient.getApplication("ADCC-MIGRATION")).thenReturn(application);
    }

    @Test
    void adminSetsDisablesAndMigratesTheExportJob() throws InterruptedException {
        Caller admin = admin();
        // the scheduler is found through Eureka by a periodic refresh: until then the answer is 503
        HttpResponse<String> policy = admin.get(PATH);
        for (int i = 0; i < 50 && policy.statusCode() == 503; i++) {
            Thread.sleep(200);
            policy = admin.get(PATH);
        }
        assertThat(json(policy).get("enabled").asBoolean()).isFalse();
        // The export target is the test's own PostgreSQL database, named by the base class's
        // database.
        String target = "jdbc:postgresql://127.0.0.1:5432/" + database;
        String body = "{\"cronExpression\":\"0 0 1 * * ? *\",\"batchSize\":500,\"databaseConnectionUIDto\":{\"url\":\"" + target
                + "\",\"username\":\"postgres\",\"password\":\"secret\"},\"interval\":3,\"delay\":5,"
                + "\"isExportResourceGroups\":true,\"isExportSessions\":false}";

        // a failed migration leaves the job off
        HttpResponse<String> refused = admin.write("PUT", PATH, body);
        // With migrationStatus at 500, the write fails with 409 and the migration server's
        // message, and the job stays disabled.
        assertThat(refused.statusCode()).isEqualTo(409);
        assertThat(json(refused).get("message").asText()).isEqualTo("target refused");
        assertThat(exportJob.get().getEnabled()).isFalse();

        migrationStatus = 200;
        assertThat(admin.write("PUT", PATH, body).statusCode()).isEqualTo(204);
        // Two calls so far: the refused one and this one.
        assertThat(migrations).hasSize(2);
        // The accepted call goes to the pg path and carries the target URL, the database name and
        // dbProfile pg.
        assertThat(migrations.get(1)).startsWith("/api/migration/update/pg {")
                .contains("\"url\":\"" + target + "\"", "\"database\":\"" + database + "\"", "\"dbProfile\":\"pg\"");
        assertThat(exportTargetType.get()).isEqualTo(SchedulerJobModel.TargetDataBaseType.PG);
        // The read returns the whole body as written, connection included, with enabled now true.
        assertThat(json(admin.get(PATH)).toString()).isEqualTo("{\"enabled\":true,\"cronExpression\":\"0 0 1 * * ? *\",\"batchSize\":500,"
                + "\"databaseConnectionUIDto\":{\"url\":\"" + target + "\",\"username\":\"postgres\",\"password\":\"secret\"},"
                + "\"interval\":3,\"delay\":5,\"isExportResourceGroups\":true,\"isExportSessions\":false}");
        // Starting a migration for an enabled job makes one more call to the server.
        assertThat(admin.write("POST", "/api/export-metrics/migration", null).statusCode()).isEqualTo(204);
        assertThat(migrations).hasSize(3);
        // The same body with delay 1 instead of 5 is refused with 400.
        assertThat(admin.write("PUT", PATH, body.replace("\"delay\":5", "\"delay\":1")).statusCode()).isEqualTo(400);

        assertThat(admin.write("PUT", PATH + "/disable", null).statusCode()).isEqualTo(204);
        assertThat(json(admin.get(PATH)).get("enabled").asBoolean()).isFalse();
        // Once the job is disabled, a migration is refused with 400 before any call, so the count
        // stays at 3.
        HttpResponse<String> disabled = admin.write("POST", "/api/export-metrics/migration", null);
        assertThat(disabled.statusCode()).isEqualTo(400);
        assertThat(json(disabled).get("message").asText()).isEqualTo("Export job isn't enabled");
        assertThat(migrations).hasSize(3);

        Caller viewer = new Caller().login("viewer", "viewer-pass1");
        assertThat(viewer.get(PATH).statusCode()).isEqualTo(403);
        assertThat(viewer.write("PUT", PATH + "/disable", null).statusCode()).isEqualTo(403);
        // Exactly three JOB entries, all by admin, the first being the refused write.
        assertThat(auditOperations("JOB")).extracting(row -> row.get("object_name") + " " + row.get("result") + " " + row.get("username"))
                .containsExactly("Export job FAILED admin", "Export job SUCCESS admin", "Export job SUCCESS admin");
    }
}
