/*
 * Declares an update against a target export database, given its connection details and database
 * type.
 */
package io.arenadata.adcc.scheduler.service;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;

public interface MigrationService {
    void update(DatabaseConnectionDto connectionDto, TargetExportDatabaseType type);
}
