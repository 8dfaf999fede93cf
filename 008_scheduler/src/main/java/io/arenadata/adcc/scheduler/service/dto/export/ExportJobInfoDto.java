/*
 * Immutable snapshot of the export job settings returned by ExportJobService.getInfo. It mirrors
 * enable's arguments except the database type.
 */
package io.arenadata.adcc.scheduler.service.dto.export;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ExportJobInfoDto {
    private final boolean isEnabled;
    private final String cronExpression;
    private final int batchSize;
    private final DatabaseConnectionDto databaseConnectionDto;
    private final int interval;
    private final int delay;
    private final boolean exportResourceGroups;
    private final boolean isExportSessions;
}
