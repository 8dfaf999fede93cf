/*
 * Controls a cron-driven export job. enable takes the batch size, target connection, database
 * type, interval, delay and the two export switches, pause suspends the job, and getInfo reports
 * its settings as an ExportJobInfoDto.
 */
package io.arenadata.adcc.scheduler.service;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;
import io.arenadata.adcc.scheduler.service.dto.export.ExportJobInfoDto;

public interface ExportJobService {

    void enable(String cron, int batchSize, DatabaseConnectionDto connectionDto,
                TargetExportDatabaseType type, int interval, int delay,
                boolean isExportResourceGroups, boolean isExportSessions);

    void pause();

    ExportJobInfoDto getInfo();
}
