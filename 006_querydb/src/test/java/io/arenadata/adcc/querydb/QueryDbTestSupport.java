/*
 * Prepares the PostgreSQL side of the querydb tests. A subclass's @DynamicPropertySource method
 * calls createDatabase, which creates a uniquely named database through the postgres maintenance
 * database, loads the schema, and points the Spring datasource and Hibernate at it; JUnit calls
 * dropDatabase after the class. TestApplication is the minimal Boot configuration these tests
 * start: the querydb auto-configuration with JPA, repositories and transactions, plus a
 * StorageVersionProvider for clusters 6 and 7 and a string Decompressor. The name sits in one
 * static field shared by all subclasses, so each class's create runs before its own drop.
 */
package io.arenadata.adcc.querydb;

import io.arenadata.adcc.common.service.Decompressor;
import io.arenadata.adcc.common.service.impl.StringDecompressor;
import io.arenadata.common.StorageVersion;
import io.arenadata.common.StorageVersionProvider;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurationPackage;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.data.jpa.JpaRepositoriesAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.autoconfigure.transaction.TransactionAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.test.context.DynamicPropertyRegistry;

/**
 * Each test class gets its own fresh database on the local PostgreSQL (127.0.0.1:5432, user postgres), made from
 * schema/adcc.sql and dropped after the class. Cluster 6 runs storage version ADB 6, cluster 7 ADB 7.
 */
public abstract class QueryDbTestSupport {
    protected static final String SERVER_URL = "jdbc:postgresql://127.0.0.1:5432/";
    protected static final int CLUSTER_V6 = 6;
    protected static final int CLUSTER_V7 = 7;

    private static String database;

    protected static void createDatabase(DynamicPropertyRegistry registry) throws Exception {
        database = "querydb_test_" + UUID.randomUUID().toString().replace("-", "");
        // CREATE DATABASE can't run inside a transaction; it works here because a fresh JDBC
        // connection is in auto-commit mode.
        try (Connection connection = DriverManager.getConnection(SERVER_URL + "postgres", "postgres", "");
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE DATABASE " + database);
        }
        String schema = new String(QueryDbTestSupport.class.getClassLoader()
                .getResourceAsStream("schema/adcc.sql").readAllBytes(), StandardCharsets.UTF_8);
        // The whole schema file is sent as one statement string, which the PostgreSQL driver runs
        // statement by statement in order.
        try (Connection connection = DriverManager.getConnection(SERVER_URL + database, "postgres", "");
             Statement statement = connection.createStatement()) {
            statement.execute(schema);
        }
        registry.add("spring.datasource.postgres.jdbc-url", () -> SERVER_URL + database);
        registry.add("spring.datasource.postgres.username", () -> "postgres");
        // Unqualified entity tables, such as session_v7, resolve in the adcc schema.
        registry.add("spring.jpa.properties.hibernate.default_schema", () -> "adcc");
    }

    @AfterAll
    static void dropDatabase() throws SQLException {
        try (Connection connection = DriverManager.getConnection(SERVER_URL + "postgres", "postgres", "");
             Statement statement = connection.createStatement()) {
            // FORCE ends connections that are still open, such as the pool of the cached Spring
            // context, which would otherwise block the drop.
            statement.execute("DROP DATABASE IF EXISTS " + database + " WITH (FORCE)");
        }
    }

    @SpringBootConfiguration
    @AutoConfigurationPackage
    @ImportAutoConfiguration({QueryDbAutoConfiguration.class, HibernateJpaAutoConfiguration.class,
            JpaRepositoriesAutoConfiguration.class, TransactionAutoConfiguration.class})
    public static class TestApplication {
        @Bean
        public StorageVersionProvider storageVersionProvider() {
            // Any other cluster id gives an empty Optional.
            return clusterId -> Optional.ofNullable(switch (clusterId) {
                case CLUSTER_V6 -> StorageVersion.ADB_6;
                case CLUSTER_V7 -> StorageVersion.ADB_7;
                default -> null;
            });
        }

        // Used where compressed query text is read, as for q1 in ExportReadTest.
        @Bean
        public Decompressor<String> decompressor() {
            return new StringDecompressor();
        }
    }
}
