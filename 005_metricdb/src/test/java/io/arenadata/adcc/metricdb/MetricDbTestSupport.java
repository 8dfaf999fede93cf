/*
 * Prepares the ClickHouse side of the metricdb tests. A subclass calls createDatabase from its
 * @DynamicPropertySource method; it creates a uniquely named database, runs the schema into it
 * over HTTP and points the Spring datasource at it. JUnit then calls dropDatabase after the
 * class's last test. TestConfiguration builds the context from MetricDbAutoConfiguration plus a
 * StorageVersionProvider that knows only the two test cluster ids. The database name lives in one
 * static field shared by all subclasses, so each class's create must run before its own drop.
 */
package io.arenadata.adcc.metricdb;

import io.arenadata.common.StorageVersion;
import io.arenadata.common.StorageVersionProvider;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.DynamicPropertyRegistry;
import ru.yandex.clickhouse.ClickHouseDriver;

/**
 * Each test class gets its own fresh database on the local ClickHouse (HTTP 127.0.0.1:8123, started by
 * .ci/services.sh), made from schema/clickhouse.sql and dropped after the class. Cluster 6 runs storage
 * version ADB 6, cluster 7 ADB 7.
 */
public abstract class MetricDbTestSupport {
    /**
     * JDBC base URL; createDatabase appends the database name and URL_OPTIONS to it to form the
     * datasource URL.
     */
    protected static final String SERVER_URL = "jdbc:clickhouse://127.0.0.1:8123/";
    /**
     * Same server reached over plain HTTP, used by execute for the DDL.
     */
    private static final String HTTP_URL = "http://127.0.0.1:8123/";
    /**
     * ClickHouse 18.16 answers compressed responses with an empty body, so the driver must not ask for them.
     */
    protected static final String URL_OPTIONS = "?compress=0";
    protected static final int CLUSTER_V6 = 6;
    protected static final int CLUSTER_V7 = 7;

    /**
     * Name of the current class's database, set by createDatabase and read by dropDatabase; it is
     * null until createDatabase runs.
     */
    private static String database;

    protected static void createDatabase(DynamicPropertyRegistry registry) throws Exception {
        // The UUID is stripped of dashes, leaving metricdb_test_ followed by 32 hex digits, so the
        // name is a valid unquoted identifier that does not clash with an earlier run.
        database = "metricdb_test_" + UUID.randomUUID().toString().replace("-", "");
        execute("default", "CREATE DATABASE " + database);
        // Whole-line comments starting with -- are removed first, so a semicolon inside such a
        // comment can't split a statement; a comment after code on the same line stays.
        String schema = new String(MetricDbTestSupport.class.getClassLoader()
                .getResourceAsStream("schema/clickhouse.sql").readAllBytes(), StandardCharsets.UTF_8)
                .replaceAll("(?m)^--.*$", "");
        // Statements are split at every semicolon, so the schema may use semicolons only as
        // statement terminators; the blank piece after the last one is skipped.
        for (String statement : schema.split(";")) {
            if (!statement.isBlank()) {
                execute(database, statement);
            }
        }
        // The suppliers are read when the context binds its datasource, which happens after the
        // database and schema exist.
        registry.add("spring.datasource.clickhouse.jdbc-url", () -> SERVER_URL + database + URL_OPTIONS);
        registry.add("spring.datasource.clickhouse.driver-class-name", ClickHouseDriver.class::getName);
    }

    @AfterAll
    static void dropDatabase() throws Exception {
        // IF EXISTS keeps the drop from failing when the CREATE never succeeded.
        execute("default", "DROP DATABASE IF EXISTS " + database);
    }

    /**
     * Over plain HTTP: the JDBC driver sends DDL without the database of its URL.
     */
    private static void execute(String db, String sql) throws IOException, InterruptedException {
        HttpResponse<String> response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create(HTTP_URL + "?database=" + db))
                        .POST(HttpRequest.BodyPublishers.ofString(sql)).build(),
                HttpResponse.BodyHandlers.ofString());
        // A non-200 answer carries ClickHouse's error text in its body, which becomes the
        // exception message and fails the class setup.
        if (response.statusCode() != 200) {
            throw new IllegalStateException(response.body());
        }
    }

    @Configuration
    @EnableConfigurationProperties
    @Import(MetricDbAutoConfiguration.class)
    public static class TestConfiguration {
        @Bean
        public StorageVersionProvider storageVersionProvider() {
            // Cluster ids other than 6 and 7 map to an empty Optional.
            return clusterId -> Optional.ofNullable(switch (clusterId) {
                case CLUSTER_V6 -> StorageVersion.ADB_6;
                case CLUSTER_V7 -> StorageVersion.ADB_7;
                default -> null;
            });
        }
    }
}
