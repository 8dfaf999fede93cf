/*
 * Immutable Lombok value serialized through its getters, so the JSON keys are jdbcUrl, database,
 * username, password and enabled, the same keys the migration test reads back.
 */
package io.arenadata.adcc.scheduler.service.dto.export;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * JSON body of the migration service's update request: the export target's connection and
 * database name. The export job always sends enabled = true.
 */
@Getter
@AllArgsConstructor
public class MigrationUpdateRequestDto {
    private final String jdbcUrl;
    private final String database;
    private final String username;
    private final String password;
    private final boolean enabled;
}
