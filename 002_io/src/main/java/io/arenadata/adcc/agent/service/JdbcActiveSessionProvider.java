/*
 * Reports active database sessions over one JDBC connection by querying pg_stat_activity for the
 * sess_id of each row whose state is not idle. The constructor opens the connection from
 * properties, and get reopens it when it is missing or closed; stop closes it. Any connection or
 * query failure is logged and becomes an empty set rather than an exception.
 */
package io.arenadata.adcc.agent.service;

import io.arenadata.adcc.agent.utils.PropertyService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcActiveSessionProvider implements ActiveSessionProvider {
    private static final Logger log = LoggerFactory.getLogger(JdbcActiveSessionProvider.class);
    /**
     * Holds null until a connection succeeds; connect replaces it and get reads it.
     */
    private final AtomicReference<Connection> connection = new AtomicReference<>();
    private final Runnable createConnection;

    public JdbcActiveSessionProvider() {
        String jdbcUrl = PropertyService.getProperty("database.jdbc.url", "jdbc:postgresql://127.0.0.1:5432/postgres");
        String user = PropertyService.getProperty("database.jdbc.username", "gpadmin");
        String password = PropertyService.getProperty("database.jdbc.password", null);
        // The settings are captured so that every reconnect reuses them; the defaults point to a
        // local PostgreSQL on port 5432 with a null password.
        this.createConnection = () -> connect(jdbcUrl, user, password);
        // A failed first attempt is only logged, which leaves the reference null so that the first
        // get tries again.
        this.createConnection.run();
    }

    private void reconnectIfNeeded() {
        try {
            // Reconnects when the connection is missing or closed; an SQLException from isClosed
            // is logged and the reference is left as it was.
            if (this.connection.get() != null && this.connection.get().isClosed()) {
                this.createConnection.run();
            } else if (this.connection.get() == null) {
                this.createConnection.run();
            }
        } catch (SQLException e) {
            log.error("Error while recreating connection", e);
        }
    }

    private void connect(String url, String user, String password) {
        try {
            Connection conn = DriverManager.getConnection(url, user, password);
            this.connection.set(conn);
        } catch (SQLException e) {
            log.error("Error while creating connection", e);
        }
    }

    @Override
    public Set<Integer> get() {
        reconnectIfNeeded();
        Connection conn = connection.get();
        if (conn == null) {
            return Collections.emptySet();
        }
        Set<Integer> ssids = new HashSet<>();
        // Rows whose state is NULL fail the <> comparison in SQL and are left out of the result.
        try (PreparedStatement statement = conn.prepareStatement("select sess_id from pg_stat_activity where state <> 'idle'");) {
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                // getInt returns 0 for a NULL sess_id, so such a row adds 0 to the set.
                ssids.add(resultSet.getInt(1));
            }
            return ssids;
        } catch (SQLException e) {
            log.error("Error while executing query", e);
            // An error gives the same empty set as a missing connection, so callers cannot tell a
            // failure from having no active sessions.
            return Collections.emptySet();
        }
    }

    @Override
    public void stop() {
        try {
            // Closes only an open connection and keeps the reference, so a later get would reopen
            // it through reconnectIfNeeded.
            if (this.connection.get() != null && !this.connection.get().isClosed()) {
                this.connection.get().close();
            }
        } catch (SQLException e) {
            log.error("Error while closing connection", e);
        }
    }
}
