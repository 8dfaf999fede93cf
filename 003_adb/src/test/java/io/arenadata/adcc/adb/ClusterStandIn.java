/*
 * Creates a throwaway PostgreSQL database, fills it from a versioned SQL script, and hands out a
 * JdbcTemplate for seeding rows together with the connection details the DAOs under test use. Each
 * instance owns exactly one database, and create must run first. close releases the held
 * connection and then drops the database.
 */
package io.arenadata.adcc.adb;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.adb.jdbc.ExternalDatasourceProperties;
import io.arenadata.adcc.adb.jdbc.ExternalJdbcTemplateFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * A fresh database on the local PostgreSQL (127.0.0.1:5432, user postgres) with
 * stubs/cluster/adb{version}.sql loaded, dropped again by close(). rows() writes the stand-in's
 * tables as the superuser.
 */
public final class ClusterStandIn implements AutoCloseable {
    private static final String SERVER = "jdbc:postgresql://127.0.0.1:5432/";
    private static final String USER = "postgres";

    private final String database;
    private final SingleConnectionDataSource dataSource;
    private final JdbcTemplate rows;

    private ClusterStandIn(String database) {
        this.database = database;
        // The final true makes the data source hand out one shared connection whose close is
        // suppressed. Every rows() call reuses that connection until close() destroys it.
        this.dataSource = new SingleConnectionDataSource(SERVER + database, USER, "", true);
        this.rows = new JdbcTemplate(dataSource);
    }

    public static ClusterStandIn create(int version) {
        // The random UUID keeps databases from different runs apart. Its hyphens are stripped so
        // the name stays a plain identifier that CREATE and DROP can use unquoted.
        String database = "adb" + version + "_standin_" + UUID.randomUUID().toString().replace("-", "");
        Path script = Path.of(System.getProperty("user.dir"), "..", "stubs", "cluster", "adb" + version + ".sql");
        try {
            // The script is read before CREATE DATABASE, so a missing file fails without leaving
            // an empty database behind.
            String sql = Files.readString(script);
            execute(SERVER + "postgres", "CREATE DATABASE " + database);
            // The whole script goes through one Statement.execute call, which PostgreSQL runs as
            // several statements.
            execute(SERVER + database, sql);
        } catch (Exception e) {
            throw new IllegalStateException("Can't create the cluster stand-in from " + script, e);
        }
        return new ClusterStandIn(database);
    }

    /**
     * A pooled-template factory as the programs configure it, for PostgreSQL.
     */
    public static ExternalJdbcTemplateFactory jdbcTemplateFactory() {
        ExternalDatasourceProperties properties = new ExternalDatasourceProperties();
        properties.setDriverClassName("org.postgresql.Driver");
        properties.setPoolSize(2);
        properties.setQueryTimeout(10);
        // AdbDaoV7ImplTest expects the statement_timeout GUC to read 20000, so that test depends
        // on this value.
        properties.setStatementTimeout(20000);
        properties.setGpResourceGroupQueuingTimeout(5000);
        return new ExternalJdbcTemplateFactory(properties);
    }

    public String getDatabase() {
        return database;
    }

    public DatabaseConnectionDto connection() {
        return new DatabaseConnectionDto(SERVER + database, USER, "");
    }

    public JdbcTemplate rows() {
        return rows;
    }

    @Override
    public void close() throws SQLException {
        // Closing the shared connection first ends this class's own session cleanly. WITH (FORCE)
        // then ends any sessions still open, such as DAO pool connections, so the drop does not
        // fail on them.
        dataSource.destroy();
        execute(SERVER + "postgres", "DROP DATABASE IF EXISTS " + database + " WITH (FORCE)");
    }

    private static void execute(String url, String sql) throws SQLException {
        // Each call opens and closes its own connection. That is why CREATE and DROP can run from
        // the postgres database rather than from the database being created or dropped.
        try (Connection connection = DriverManager.getConnection(url, USER, "");
             Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }
}
