/*
 * Reads export job settings from a job data map stored under fixed space-separated keys, supplying
 * defaults when the interval, delay or flag entries are missing; it can also build such a map from
 * plain values. JobDataMigrator reads legacy maps through it, and setExportDto writes an export
 * DTO back into the wrapped map.
 */
package io.arenadata.adcc.scheduler.job.mapper;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;
import io.arenadata.adcc.scheduler.register.ExportJobRegister;
import io.arenadata.adcc.scheduler.service.dto.export.ExportDto;

import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.quartz.JobDataMap;

@Deprecated
@Getter
@RequiredArgsConstructor
public class ExportJobDataMapper {
    private static final String CRON_EXPRESSION = "cron expression";
    private static final String EXPORT_DTO = "export dto";
    private static final String BATCH_SIZE = "batch size";
    private static final String DATABASE_CONNECTION = "database connection";
    private static final String DATABASE_TYPE = "database type";
    private static final String INTERVAL = "interval";
    private static final String DELAY = "delay";
    private static final String IS_EXPORT_RESOURCE_GROUPS = "is export resource groups";
    private static final String IS_EXPORT_SESSIONS = "is export sessions";

    private final JobDataMap jobDataMap;

    public ExportJobDataMapper(
            String cronExpression,
            int batchSize,
            ExportDto exportDto,
            DatabaseConnectionDto databaseConnectionDto,
            TargetExportDatabaseType databaseType,
            int interval,
            int delay,
            boolean isExportResourceGroups,
            boolean isExportSessions
    ) {
        // Map.of throws NullPointerException on any null argument, so cronExpression, exportDto,
        // databaseConnectionDto and databaseType must all be non-null; the resulting map then
        // holds all nine keys.
        this.jobDataMap = new JobDataMap(Map.of(
                CRON_EXPRESSION, cronExpression,
                BATCH_SIZE, batchSize,
                EXPORT_DTO, exportDto,
                DATABASE_CONNECTION, databaseConnectionDto,
                DATABASE_TYPE, databaseType,
                INTERVAL, interval,
                DELAY, delay,
                IS_EXPORT_RESOURCE_GROUPS, isExportResourceGroups,
                IS_EXPORT_SESSIONS, isExportSessions
        ));
    }

    public String getCronExpression() {
        return jobDataMap.getString(CRON_EXPRESSION);
    }

    public TargetExportDatabaseType getDatabaseType() {
        // A plain cast: a missing entry gives null, and a value of another type throws
        // ClassCastException.
        return (TargetExportDatabaseType) jobDataMap.get(DATABASE_TYPE);
    }

    public int getBatchSize() {
        return jobDataMap.getInt(BATCH_SIZE);
    }

    /**
     * If the stored value is not an ExportDto, the cast throws and a default DTO is built from the
     * interval instead, for example from ExportJobRegister.INTERVAL_DEFAULT when no interval entry
     * exists; a missing entry returns null, not the default.
     */
    public ExportDto getExportDto() {
        try {
            return (ExportDto) jobDataMap.get(EXPORT_DTO);
        } catch (Exception e) {
            return ExportJobRegister.getDefaultExportDto(getInterval());
        }
    }

    public void setExportDto(ExportDto exportDto) {
        jobDataMap.put(EXPORT_DTO, exportDto);
    }

    public DatabaseConnectionDto getDatabaseConnectionDto() {
        // The two older connection DTO names now resolve to the current type, so the current one
        // is returned as is. Any other value, or none, yields null.
        Object dto = jobDataMap.get(DATABASE_CONNECTION);
        if (dto instanceof DatabaseConnectionDto commonDto) {
            return commonDto;
        }

        if (dto instanceof DatabaseConnectionDto legacyDto) {
            return new DatabaseConnectionDto(legacyDto.getJdbcUrl(), legacyDto.getUsername(), legacyDto.getPassword());
        }

        if (dto instanceof DatabaseConnectionDto commonDto) {
            return new DatabaseConnectionDto(commonDto.getJdbcUrl(), commonDto.getUsername(), commonDto.getPassword());
        }

        return null;
    }

    /**
     * A missing entry falls back to ExportJobRegister.INTERVAL_DEFAULT, while a present value must
     * be an Integer or the cast throws ClassCastException.
     */
    public int getInterval() {
        return Optional.ofNullable((Integer) jobDataMap.get(INTERVAL))
                .orElse(ExportJobRegister.INTERVAL_DEFAULT);
    }

    /**
     * Follows the same fallback rule as getInterval, using DELAY_DEFAULT.
     */
    public int getDelay() {
        return Optional.ofNullable((Integer) jobDataMap.get(DELAY))
                .orElse(ExportJobRegister.DELAY_DEFAULT);
    }

    /**
     * A missing flag reads as false; a present value must be a Boolean.
     */
    public boolean isExportResourceGroups() {
        return Optional.ofNullable((Boolean) jobDataMap.get(IS_EXPORT_RESOURCE_GROUPS))
                .orElse(false);
    }

    public boolean isExportSessions() {
        return Optional.ofNullable((Boolean) jobDataMap.get(IS_EXPORT_SESSIONS))
                .orElse(false);
    }
}
