/*
 * Pairs a target database type with the connection details that export target code uses.
 */
package io.arenadata.adcc.scheduler.export.targets;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;

public record ExportTargetParameters(TargetExportDatabaseType databaseType, DatabaseConnectionDto databaseConnection) {}
