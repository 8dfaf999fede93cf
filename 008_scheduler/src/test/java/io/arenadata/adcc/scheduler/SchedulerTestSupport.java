/*
 * Base class for the scheduler integration tests. The Databases extension creates uniquely named
 * PostgreSQL and ClickHouse databases before the Spring context is built, and the dynamic property
 * source points the application's two data sources at them. Helpers let subclasses add more
 * PostgreSQL databases and cluster rows, read job history, and fire a job by hand. Static fields
 * carry the database names from the extension to the property suppliers and on to the cleanup, so
 * beforeAll must run before any property is resolved. Every database created through
 * createDatabase is recorded and force-dropped, together with the class's own database, in
 * afterAll.
 */
package io.arenadata.adcc.scheduler;

import io.arenadata.adcc.common.CommonConfiguration;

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
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.JobExecutionContextImpl;
import org.quartz.spi.OperableTrigger;
import org.quartz.spi.TriggerFiredBundle;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Starts the scheduler against a fresh PostgreSQL database (127.0.0.1:5432, user postgres, made from
 * schema/adcc.sql with the Quartz tables) and a fresh ClickHouse database (HTTP 127.0.0.1:8123, made
 * from schema/clickhouse.sql) per test class; both, and the cluster stand-ins a class makes, are
 * dropped after the class. Quartz does not start: runJob fires one job the way Quartz would, so no
 * other job runs meanwhile. No Eureka server is contacted.
 */
@ExtendWith(SchedulerTestSupport.Databases.class)
@SpringBootTest(classes = AdccSchedulerApplication.class, properties = {
        "spring.quartz.auto-startup=false",
        "grpc.port=0",
        "grpc.timeout=1000",
        "grpc.retry-count=1",
        "eureka.client.register-with-eureka=false",
        "eureka.client.fetch-registry=false",
        "eureka.grpc.targets=127.0.0.1:1",
        "application.scheduler.grpc-stub-service-update-ms=3600000"
})
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_CLASS)
public abstract class SchedulerTestSupport {
    // Database names are appended directly to this base URL, e.g. PG + name.
    protected static final String PG = "jdbc:postgresql://127.0.0.1:5432/";
    // ClickHouse is reached over plain HTTP: each statement is a POST body, and the target
    // database goes in the query string.
    private static final String CLICKHOUSE = "http://127.0.0.1:8123/";

    // Written by Databases.beforeAll and read only inside the property lambdas and helpers, so it
    // must be set before Spring resolves the data source URLs.
    private static String database;
    private static String clickhouseDatabase;

    static {
        // as AdccSchedulerApplication.main does
        TimeZone.setDefault(TimeZone.getTimeZone(CommonConfiguration.SYSTEM_CLOCK.getZone()));
    }
    // Static because createDatabase is static and may run from a subclass's @BeforeAll, before any
    // test instance exists; afterAll drains it.
    private static final List<String> extraDatabases = new ArrayList<>();

    // The application's scheduler; with auto-startup off it stays in standby unless a test starts
    // it, so triggers only fire through runJob.
    @Autowired
    protected Scheduler scheduler;
    @Autowired
    protected AutowireCapableBeanFactory beanFactory;
    @Autowired
    @Qualifier("postgresJdbcTemplate")
    protected JdbcTemplate own;
    @Autowired
    @Qualifier("clickhouseJdbcTemplate")
    protected JdbcTemplate clickhouse;

    @DynamicPropertySource
    static void databases(DynamicPropertyRegistry registry) {
        // The suppliers are lambdas, so the names are read when Spring resolves the properties,
        // after beforeAll has set them; currentSchema makes unqualified table names resolve in
        // adcc.
        registry.add("spring.datasource.postgres.jdbc-url", () -> PG + database + "?currentSchema=adcc");
        // The ClickHouse data source uses the same suffix-based database name that beforeAll
        // created over HTTP.
        registry.add("spring.datasource.clickhouse.jdbc-url",
                () -> "jdbc:clickhouse://127.0.0.1:8123/" + clickhouseDatabase + "?compress=0");
    }

    /**
     * Fires the job once as Quartz does: the trigger is marked fired, the job is made by the
     * application's bean factory and gets the stored job detail and trigger; job data of a job
     * that persists it is stored back afterwards.
     */
    protected void runJob(JobKey jobKey) throws Exception {
        JobDetail jobDetail = scheduler.getJobDetail(jobKey);
        // Only the first trigger of the job is used; a job without triggers fails here with an
        // index error.
        OperableTrigger trigger = (OperableTrigger) scheduler.getTriggersOfJob(jobKey).get(0);
        // The scheduled time is taken before triggered() moves the next fire time forward.
        Date scheduled = trigger.getNextFireTime();
        // triggered() advances the trigger the way Quartz does on firing: the old next time
        // becomes the previous time, and a new next time is computed; null means no exclusion
        // calendar.
        trigger.triggered(null);
        // createBean returns a new, autowired instance on every call, so no job state carries over
        // between runs except what the job data holds.
        Job job = beanFactory.createBean(jobDetail.getJobClass());
        // The bundle holds the fire time (now), the scheduled time read above, and the trigger's
        // previous and newly computed next fire times.
        TriggerFiredBundle bundle = new TriggerFiredBundle(jobDetail, trigger, null, false, new Date(), scheduled,
                trigger.getPreviousFireTime(), trigger.getNextFireTime());
        // The job runs on the test thread, so its exceptions reach the test directly.
        job.execute(new JobExecutionContextImpl(scheduler, bundle, job));
        if (jobDetail.isPersistJobDataAfterExecution()) {
            // The job detail is written back with replace=true, so job data changed during
            // execution is seen by the next runJob or service read.
            scheduler.addJob(jobDetail, true, true);
        }
    }

    /**
     * Status and error of the last history row of the job.
     */
    protected String lastHistory(String jobName) {
        // When error_msg is null, ': ' || null is null and coalesce yields '', so the result is
        // e.g. DONE or FAILED: message; a job with no history row makes queryForObject throw.
        return own.queryForObject("SELECT status || coalesce(': ' || error_msg, '') FROM adcc.job_history "
                + "WHERE job_name = ? ORDER BY id DESC LIMIT 1", String.class, jobName);
    }

    /**
     * A fresh PostgreSQL database made from the given SQL files (paths from the project root),
     * dropped after the class.
     */
    protected static String createDatabase(String prefix, String... scripts) {
        // The UUID without hyphens keeps the name a valid unquoted identifier that is unique per
        // call, e.g. s8_test_target_ followed by 32 hex digits.
        String name = prefix + "_" + UUID.randomUUID().toString().replace("-", "");
        try {
            // CREATE DATABASE is sent over a connection to the postgres maintenance database,
            // since the new database does not exist yet.
            execute("postgres", "CREATE DATABASE " + name);
            // The name is recorded right after creation, so the database is still dropped even if
            // one of its scripts fails.
            extraDatabases.add(name);
            for (String script : scripts) {
                // Script paths are resolved from the parent of the working directory, and each
                // whole script goes to the server in a single execute call.
                execute(name, Files.readString(Path.of(System.getProperty("user.dir"), "..", script)));
            }
        } catch (Exception e) {
            // Checked failures are wrapped, so static callers such as @BeforeAll need not declare
            // them.
            throw new IllegalStateException("Can't create database " + name, e);
        }
        return name;
    }

    /**
     * A cluster stand-in of the version (stubs/cluster), registered in adcc.cluster with one
     * exported database; the password is stored encrypted as the UI stores it.
     */
    protected int createCluster(int id, int version, String databaseName) {
        String name = createDatabase("s8_test_adb" + version, "stubs/cluster/adb" + version + ".sql");
        own.update("INSERT INTO adcc.cluster (id, cluster_name, jdbc_url, username, encrypted_password, version) "
                        + "VALUES (?, ?, ?, 'postgres', ?, ?)", id, "cluster" + id, PG + name,
                io.arenadata.adcc.common.util.Encryptor.encryptPassword("secret"), version);
        // The cluster is registered with exactly one database, marked for metric export.
        own.update("INSERT INTO adcc.cluster_database (cluster_id, database, export_metrics_enabled) VALUES (?, ?, true)",
                id, databaseName);
        return id;
    }

    /**
     * The own database of the running class; made before the application starts.
     */
    protected static String ownDatabase() {
        // Holds a value only once Databases.beforeAll has run for the current class.
        return database;
    }

    protected static JdbcTemplate connect(String databaseName) {
        // With suppressClose true, the one connection stays open across all statements issued
        // through this template.
        return new JdbcTemplate(new SingleConnectionDataSource(PG + databaseName, "postgres", "", true));
    }

    protected static String clusterDatabase(int clusterId, JdbcTemplate own) {
        // The regex keeps the text after the last slash, so PG + s8_test_adb7_abc yields
        // s8_test_adb7_abc.
        return own.queryForObject("SELECT substring(jdbc_url from '[^/]+$') FROM adcc.cluster WHERE id = ?",
                String.class, clusterId);
    }

    private static void execute(String databaseName, String sql) throws SQLException {
        // A new auto-committing connection per call keeps CREATE and DROP DATABASE outside any
        // transaction block, where PostgreSQL rejects them.
        try (Connection connection = DriverManager.getConnection(PG + databaseName, "postgres", "");
             Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    private static void clickhouse(String databaseName, String sql) throws IOException, InterruptedException {
        HttpResponse<String> response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create(CLICKHOUSE + "?database=" + databaseName))
                        .POST(HttpRequest.BodyPublishers.ofString(sql)).build(),
                HttpResponse.BodyHandlers.ofString());
        // Any non-200 reply turns into an exception carrying ClickHouse's error text, which aborts
        // the class setup.
        if (response.statusCode() != 200) {
            throw new IllegalStateException(response.body());
        }
    }

    private static String resource(String name) throws IOException {
        // Schema files come from the test classpath, not from project paths as in createDatabase.
        return new String(SchedulerTestSupport.class.getClassLoader().getResourceAsStream(name).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    /**
     * Makes the two databases before the Spring context starts and drops every database after it
     * is closed (this extension is registered before Spring's, so it runs after it at the end).
     */
    static class Databases implements BeforeAllCallback, AfterAllCallback {
        @Override
        public void beforeAll(ExtensionContext context) throws Exception {
            // One suffix names both databases, so the PostgreSQL and ClickHouse stores of a class
            // carry the same name.
            String suffix = UUID.randomUUID().toString().replace("-", "");
            database = "s8_test_" + suffix;
            execute("postgres", "CREATE DATABASE " + database);
            execute(database, resource("schema/adcc.sql"));
            clickhouseDatabase = "s8_test_" + suffix;
            clickhouse("default", "CREATE DATABASE " + clickhouseDatabase);
            // Each HTTP request carries one statement, so full-line comments are removed ((?m)
            // makes ^ and $ match per line) and the script is split at semicolons; empty pieces,
            // such as the one after the final semicolon, are skipped.
            for (String statement : resource("schema/clickhouse.sql").replaceAll("(?m)^--.*$", "").split(";")) {
                if (!statement.isBlank()) {
                    clickhouse(clickhouseDatabase, statement);
                }
            }
        }

        @Override
        public void afterAll(ExtensionContext context) throws Exception {
            clickhouse("default", "DROP DATABASE IF EXISTS " + clickhouseDatabase);
            // The own database is appended last, so one loop drops everything; WITH (FORCE) ends
            // connections the closed context or helper templates may still hold.
            extraDatabases.add(database);
            for (String name : extraDatabases) {
                execute("postgres", "DROP DATABASE IF EXISTS " + name + " WITH (FORCE)");
            }
            // The list is static and shared by all subclasses, so it is cleared for the next test
            // class.
            extraDatabases.clear();
        }
    }
}
