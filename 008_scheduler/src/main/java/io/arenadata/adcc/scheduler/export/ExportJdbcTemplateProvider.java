/*
 * Keeps one JdbcTemplate for the most recently requested connection settings. It builds a new
 * template through ExternalJdbcTemplateFactory only when the settings change or no template exists
 * yet. Both fields are shared state guarded by the synchronized get. Switching settings first
 * closes the previous template's data source.
 */
package io.arenadata.adcc.scheduler.export;

import com.zaxxer.hikari.HikariDataSource;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.adb.jdbc.ExternalJdbcTemplateFactory;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.JdbcAccessor;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class ExportJdbcTemplateProvider {

    private final ExternalJdbcTemplateFactory templateFactory;

    /**
     * These are the settings the cached template was built for, and equals on this DTO decides
     * whether the template is reused.
     */
    private DatabaseConnectionDto lastDatabaseConnectionDto;
    private JdbcTemplate jdbcTemplate;

    // Reuses the template while the connection settings stay the same; otherwise releases the old data source
    public synchronized JdbcTemplate get(DatabaseConnectionDto databaseConnectionDto) {
        // On the first call this field is null, so equals is false and the rebuild path runs.
        if (databaseConnectionDto.equals(lastDatabaseConnectionDto)) {
            return Optional.ofNullable(jdbcTemplate).orElseGet(() -> {
                jdbcTemplate = templateFactory.create(databaseConnectionDto);
                return jdbcTemplate;
            });
        }

        lastDatabaseConnectionDto = databaseConnectionDto;

        Optional.ofNullable(jdbcTemplate)
                .map(JdbcAccessor::getDataSource)
                .ifPresent(dataSource -> {
                    // A close failure is only logged, so the new template is still built.
                    try {
                        if (dataSource instanceof HikariDataSource) {
                            ((HikariDataSource) dataSource).close();
                        } else {
                            dataSource.getConnection().close();
                        }
                    } catch (Exception exception) {
                        log.error(exception.getMessage(), exception);
                    }
                });

        jdbcTemplate = null;
        jdbcTemplate = templateFactory.create(databaseConnectionDto);
        return jdbcTemplate;
    }
}
