/*
 * Manages the Quartz job that exports metrics to an external database. Its settings are stored as
 * an ExportJobData object in the job data map under JOB_DATA_CONFIG_KEY. enable decodes any stored
 * config, checks the target database for the required adcc tables only when the connection
 * changed, then passes the cron and a newly encoded config to enableWithCheck. getInfo reads the
 * same map back and fills each absent setting from the public defaults. getDefaultExportDto builds
 * starting export positions a given number of days in the past.
 */
package io.arenadata.adcc.scheduler.register;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.querydb.query.export.ExportQueryDto;
import io.arenadata.adcc.querydb.transaction.export.ExportTransactionDto;
import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;
import io.arenadata.adcc.scheduler.export.ExportJdbcTemplateProvider;
import io.arenadata.adcc.scheduler.job.ExportJob;
import io.arenadata.adcc.scheduler.job.jobdata.ExportJobData;
import io.arenadata.adcc.scheduler.job.jobdata.JobDataHelper;
import io.arenadata.adcc.scheduler.job.jobdata.JobDataKey;
import io.arenadata.adcc.scheduler.service.ExportJobService;
import io.arenadata.adcc.scheduler.service.dto.JobInfoDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportBaseDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportJobInfoDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResourceGroupConfigAuditDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResourceGroupDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResourceGroupPerHostDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResourceGroupPerSegmentDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportSessionDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportWaitEventDto;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerKey;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ExportJobRegister extends AbstractJobRegister implements ExportJobService {
    /**
     * Tables that must exist in schema adcc of the target database before export is accepted;
     * Set.of rejects duplicates at class load and gives no fixed iteration order.
     */
    public static final Collection<String> REQUIRED_TABLES = Set.of(
        "cluster_query_metric",
        "query",
        "query_error",
        "resgroup_config_audit",
        "resgroup_status",
        "resgroup_status_per_segment",
        "transaction",
        "relation_statistic"
    );

    /**
     * Quartz cron fields are seconds, minutes, hours, day of month, month, day of week and year,
     * so this default fires at second 0, minute 0 of every hour.
     */
    public static final String CRON_EXPRESSION_DEFAULT = "0 0 * * * ? *";
    public static final int BATCH_SIZE_DEFAULT = 1_000;
    public static final int INTERVAL_DEFAULT = 5;
    public static final int DELAY_DEFAULT = 10;
    public static final boolean EXPORT_RESOURCE_GROUPS_DEFAULT = false;
    public static final boolean EXPORT_SESSIONS_DEFAULT = false;

    /**
     * Emits one "?" per required table, eight in all, so the IN list always matches
     * REQUIRED_TABLES_ARGS in length; since every placeholder is alike, the unordered set is
     * harmless here.
     */
    private static final String REQUIRED_TABLES_WHERE = "SELECT table_name" +
            " FROM information_schema.tables" +
            " WHERE table_schema = 'adcc' AND table_name IN (" +
            REQUIRED_TABLES.stream().map(table -> "?").collect(Collectors.joining(", ")) + ")";
    private static final Object[] REQUIRED_TABLES_ARGS = REQUIRED_TABLES.toArray(String[]::new);

    private final ExportJdbcTemplateProvider exportJdbcTemplateProvider;
    private final JobDataHelper jobDataHelper;

    public ExportJobRegister(Scheduler scheduler,
                             ExportJdbcTemplateProvider exportJdbcTemplateProvider,
                             JobDataHelper jobDataHelper) throws SchedulerException {
        super(scheduler, new JobKey("Export job", "Export job group"),
                new TriggerKey("Export trigger", "Export trigger group"),
                ExportJob.class,
                "To periodically export metrics to an external database"
        );
        this.exportJdbcTemplateProvider = exportJdbcTemplateProvider;
        this.jobDataHelper = jobDataHelper;
        // Runs only after both fields are set; while super(...) executes, jobDataHelper is still
        // null, and the override below reads it.
        checkAndUpdateJobDataConfig();
    }

    @Override
    public void enable(String cronExpression,
                       int batchSize,
                       DatabaseConnectionDto databaseConnectionDto,
                       TargetExportDatabaseType databaseType,
                       int interval,
                       int delay,
                       boolean isExportResourceGroups,
                       boolean isExportSessions) {
        try {
            // A null or empty map, or a config that fails to decode (logged as a warning and
            // mapped to null), leaves this Optional empty.
            Optional<ExportJobData> exportJobDataConfig = Optional.ofNullable(getJobInfo().getJobDataMap())
                    .filter(map -> !map.isEmpty())
                    .map(triggerJobDataMap -> {
                        try {
                            return jobDataHelper.getJobDataObj(triggerJobDataMap, ExportJobData.class, JobDataKey.JOB_DATA_CONFIG_KEY);
                        } catch (Exception e) {
                            log.warn("Failed to get current export job configuration.");
                            return null;
                        }
                    });
            // check connection only if given conf and old conf is different
            if (exportJobDataConfig.map(ExportJobData::getDatabaseConnectionDto)
                    .map(old -> !old.equals(databaseConnectionDto))
                    .orElse(true)) {
                // With no readable old config, or one without a connection, orElse(true) forces
                // validation; a null new connection against a non-null old one also validates and
                // fails there.
                validDatabaseConnection(databaseConnectionDto);
            }

            // Built only from the arguments; nothing is carried over from exportJobDataConfig,
            // which served only the connection check.
            ExportJobData newExportJobData = new ExportJobData(cronExpression,
                    batchSize, null, databaseConnectionDto, databaseType, interval,
                    delay, isExportResourceGroups, isExportSessions);
            enableWithCheck(cronExpression, jobDataHelper.getJobDataMap(newExportJobData, JobDataKey.JOB_DATA_CONFIG_KEY));
        } catch (Exception e) {
            // Any failure, including a missing-table check, is logged with its stack trace and
            // rethrown as IllegalArgumentException carrying only the message, with no cause
            // attached.
            log.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    @Override
    public void pause() {
        try {
            super.pause();
        } catch (Exception e) {
            // Same wrapping as enable, but as IllegalStateException.
            log.error(e.getMessage(), e);
            throw new IllegalStateException(e.getMessage());
        }
    }

    @Override
    public ExportJobInfoDto getInfo() {
        try {
            JobInfoDto info = getJobInfo();
            // A cron held by the job info wins over the stored one, and each null setting falls
            // back to its default. For example, stored batchSize null and interval 7 report batch
            // 1000 and interval 7. A config that decodes to null takes the all-defaults branch
            // below.
            return Optional.ofNullable(info.getJobDataMap())
                    .filter(map -> !map.isEmpty())
                    .map(jobDataMap -> jobDataHelper.getJobDataObj(jobDataMap, ExportJobData.class, JobDataKey.JOB_DATA_CONFIG_KEY))
                    .map(exportJobData -> new ExportJobInfoDto(
                            info.isEnabled(),
                            Optional.ofNullable(info.getCronExpression()).orElseGet(exportJobData::getCronExpression),
                            Optional.ofNullable(exportJobData.getBatchSize()).orElse(BATCH_SIZE_DEFAULT),
                            exportJobData.getDatabaseConnectionDto(),
                            Optional.ofNullable(exportJobData.getInterval()).orElse(INTERVAL_DEFAULT),
                            Optional.ofNullable(exportJobData.getDelay()).orElse(DELAY_DEFAULT),
                            Optional.ofNullable(exportJobData.getIsExportResourceGroups()).orElse(EXPORT_RESOURCE_GROUPS_DEFAULT),
                            Optional.ofNullable(exportJobData.getIsExportSessions()).orElse(EXPORT_SESSIONS_DEFAULT))
                    )
                    .orElseGet(() -> new ExportJobInfoDto(
                            info.isEnabled(),
                            Optional.ofNullable(info.getCronExpression()).orElse(CRON_EXPRESSION_DEFAULT),
                            BATCH_SIZE_DEFAULT,
                            null,
                            INTERVAL_DEFAULT,
                            DELAY_DEFAULT,
                            EXPORT_RESOURCE_GROUPS_DEFAULT,
                            EXPORT_SESSIONS_DEFAULT));
        } catch (Exception e) {
            // A lookup or decode failure yields defaults with enabled false, whatever the job's
            // real state, so exceptions do not escape getInfo.
            log.error(e.getMessage(), e);
            return new ExportJobInfoDto(false, CRON_EXPRESSION_DEFAULT, BATCH_SIZE_DEFAULT, null, INTERVAL_DEFAULT,
                    DELAY_DEFAULT, EXPORT_RESOURCE_GROUPS_DEFAULT, EXPORT_SESSIONS_DEFAULT);
        }
    }

    @Override
    protected JobDataMap checkAndMigrateJobDataConfigMap(JobDataMap jobDataMap) {
        return jobDataHelper.actualizeJobDataMap(jobDataMap, ExportJobData.class, JobDataKey.JOB_DATA_CONFIG_KEY);
    }

    /**
     * Fails fast on a null connection, then asks the target's information_schema which required
     * tables exist in schema adcc, binding each table name to one placeholder.
     */
    private void validDatabaseConnection(DatabaseConnectionDto databaseConnectionDto) {
        if (databaseConnectionDto == null) {
            throw new IllegalStateException("JDBC URL connection string has to be set");
        }
        Collection<String> existTables = exportJdbcTemplateProvider.get(databaseConnectionDto)
                .query("SELECT table_name" +
                                " FROM information_schema.tables" +
                                " WHERE table_schema = 'adcc' AND table_name IN (" +
                                REQUIRED_TABLES_WHERE + ")",
                        (rs, rowNum) -> rs.getString("table_name"),
                        REQUIRED_TABLES_ARGS
                );
        // Missing names are sorted so the message is stable whatever the set order; if query_error
        // and transaction are absent it reads "Invalid database. Missing tables: adcc.query_error,
        // adcc.transaction".
        Collection<String> notExistTables = REQUIRED_TABLES.stream()
                .filter(table -> !existTables.contains(table))
                .sorted()
                .toList();
        if (!notExistTables.isEmpty()) {
            throw new IllegalArgumentException("Invalid database. "
                    + "Missing tables: " + notExistTables.stream().map(table -> "adcc." + table)
                    .collect(Collectors.joining(", ")));
        }
    }

    public static ExportDto getDefaultExportDto(int interval) {
        // Every cursor starts at the current time of SYSTEM_CLOCK minus interval days; e.g.
        // interval 5 at noon gives noon five days earlier. The two null slots stay null.
        Timestamp lastDatetime = Timestamp.valueOf(LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK).minusDays(interval));
        return new ExportDto(
                new ExportQueryDto(lastDatetime, 0L),
                new ExportTransactionDto(lastDatetime, 0L),
                new ExportResourceGroupConfigAuditDto(lastDatetime, Integer.MIN_VALUE, 0),
                new ExportResourceGroupDto(lastDatetime, Integer.MIN_VALUE, 0),
                new ExportResourceGroupPerSegmentDto(lastDatetime, Integer.MIN_VALUE, 0, 0),
                new ExportResourceGroupPerHostDto(lastDatetime, Integer.MIN_VALUE, 0, ""),
                new ExportBaseDto(lastDatetime, 0),
                new ExportBaseDto(lastDatetime, 0),
                new ExportSessionDto(lastDatetime, Integer.MIN_VALUE, -1),
                null,
                new ExportWaitEventDto(lastDatetime, Integer.MIN_VALUE, 0L),
                null
        );
    }
}
