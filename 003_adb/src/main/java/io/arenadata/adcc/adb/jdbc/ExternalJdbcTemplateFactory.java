/*
 * Builds a JdbcTemplate on a Hikari pool for a cluster connection given at run time. Before
 * building it, create opens a short-lived probe pool and reads the names in pg_settings. This
 * tells it which of statement_timeout and gp_resource_group_queuing_timeout the server knows. Only
 * the known ones are passed as "-c name=value" startup options, along with the driver,
 * credentials, pool size and reWriteBatchedInserts from ExternalDatasourceProperties.
 */
package io.arenadata.adcc.adb.jdbc;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.pool.HikariPool;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class ExternalJdbcTemplateFactory {

    private static final String GP_RESOURCE_GROUP_QUEUING_TIMEOUT = "gp_resource_group_queuing_timeout";
    private static final String STATEMENT_TIMEOUT = "statement_timeout";

    private final ExternalDatasourceProperties datasourceProperties;

    /**
     * The returned pool is not closed here and lives as long as the template's data source. A pool
     * that fails to start is reported as IllegalArgumentException.
     */
    public JdbcTemplate create(DatabaseConnectionDto connectionDto) {
        List<String> availableSettings = getAvailableSettings(connectionDto);
        try {
            HikariDataSource dataSource = getHikariDataSource(connectionDto, availableSettings);
            JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
            jdbcTemplate.setQueryTimeout(datasourceProperties.getQueryTimeout());
            return jdbcTemplate;
        } catch (HikariPool.PoolInitializationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The first probe sends gp_resource_group_queuing_timeout as a startup option. If the pool
     * fails and its message names that parameter, a second probe is made with only
     * statement_timeout. Any other failure is rethrown wrapped in IllegalArgumentException.
     */
    List<String> getAvailableSettings(DatabaseConnectionDto connectionDto) {
        try {
            return queryPgSettings(connectionDto, GP_RESOURCE_GROUP_QUEUING_TIMEOUT);
        } catch (HikariPool.PoolInitializationException e) {
            if (e.getMessage().contains(GP_RESOURCE_GROUP_QUEUING_TIMEOUT)) {
                return queryPgSettings(connectionDto, STATEMENT_TIMEOUT);
            }
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The probe pool is closed by try-with-resources once the full list of setting names has been
     * read, so only the list escapes.
     */
    List<String> queryPgSettings(DatabaseConnectionDto connectionDto, String param) {
        try (HikariDataSource ds = getHikariDataSource(connectionDto, List.of(param))) {
            JdbcTemplate jdbc = new JdbcTemplate(ds);
            return jdbc.queryForList("SELECT name FROM pg_settings", String.class);
        }
    }

    HikariDataSource getHikariDataSource(DatabaseConnectionDto connectionDto,
                                         List<String> availableSettings) {
        HikariConfig config = new HikariConfig();
        config.setDriverClassName(datasourceProperties.getDriverClassName());
        config.setJdbcUrl(connectionDto.getJdbcUrl());
        config.setMaximumPoolSize(datasourceProperties.getPoolSize());
        config.setConnectionTestQuery("SELECT 1");
        config.setUsername(connectionDto.getUsername());
        config.setPassword(connectionDto.getPassword());

        // An empty list, or one holding neither timeout name, gives an empty string, and then no
        // options property is set at all.
        String options = prepareOptions(availableSettings);
        if (!options.isBlank()) {
            config.addDataSourceProperty("options", options);
        }
        // Allows the query execution performance optimization of the buffered inserts
        config.addDataSourceProperty("reWriteBatchedInserts", datasourceProperties.isReWriteBatchedInserts());
        return new HikariDataSource(config);
    }

    /**
     * With statementTimeout 30000, gpResourceGroupQueuingTimeout 60000 and both names available,
     * this gives "-c statement_timeout=30000 -c gp_resource_group_queuing_timeout=60000 " with a
     * trailing space. With only statement_timeout available, just the first part is produced.
     */
    private String prepareOptions(List<String> availableSettings) {
        StringBuilder options = new StringBuilder();
        if (availableSettings.contains(STATEMENT_TIMEOUT)) {
            options.append(String.format("-c %s=%d ", STATEMENT_TIMEOUT, datasourceProperties.getStatementTimeout()));
        }
        if (availableSettings.contains(GP_RESOURCE_GROUP_QUEUING_TIMEOUT)) {
            options.append(String.format("-c %s=%d ", GP_RESOURCE_GROUP_QUEUING_TIMEOUT, datasourceProperties.getGpResourceGroupQueuingTimeout()));
        }
        return options.toString();
    }

}
