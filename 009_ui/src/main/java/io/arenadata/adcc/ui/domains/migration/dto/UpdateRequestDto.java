/*
 * Immutable holder filled by one Lombok all-arguments constructor call. Its arguments follow field
 * order: url, database, username, password, dbProfile.
 */
package io.arenadata.adcc.ui.domains.migration.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * JSON body of the migration service's update request: the export target's connection, its
 * database name and the migration profile (also the last path segment of the request).
 */
@Getter
@AllArgsConstructor
public class UpdateRequestDto {
    private final String url;
    private final String database;
    private final String username;
    private final String password;
    private final String dbProfile;
}
