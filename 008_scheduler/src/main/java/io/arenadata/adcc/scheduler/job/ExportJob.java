/*
 * Quartz job that exports data to an external target database and keeps its progress for each
 * storage version between runs. exec reads the export settings from the trigger's data and calls
 * the migration service on the target. It then builds a resolver from the progress saved in the
 * job detail's data and lets the export service run. Next it turns each result into a new progress
 * entry, adds up the export counters and writes the new progress back into the detail's data.
 * Finally it fails the run if any result carried errors. Runs do not overlap, and the detail's
 * data is persisted after each run.
 */
package io.arenadata.adcc.scheduler.job;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.common.dto.ExportCounterDto;
import io.arenadata.adcc.querydb.query.export.ExportQueryDto;
import io.arenadata.adcc.querydb.transaction.export.ExportTransactionDto;
import io.arenadata.adcc.scheduler.dao.JobHistoryDao;
import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;
import io.arenadata.adcc.scheduler.export.ExportService;
import io.arenadata.adcc.scheduler.export.targets.ExportTargetParameters;
import io.arenadata.adcc.scheduler.export.tasks.ExportTaskParameters;
import io.arenadata.adcc.scheduler.job.jobdata.ExportDtoResolver;
import io.arenadata.adcc.scheduler.job.jobdata.ExportJobData;
import io.arenadata.adcc.scheduler.job.jobdata.JobDataHelper;
import io.arenadata.adcc.scheduler.job.jobdata.JobDataKey;
import io.arenadata.adcc.scheduler.register.ExportJobRegister;
import io.arenadata.adcc.scheduler.service.CounterService;
import io.arenadata.adcc.scheduler.service.MigrationService;
import io.arenadata.adcc.scheduler.service.dto.export.ExportBaseDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportRelationStatisticDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResourceGroupConfigAuditDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResourceGroupDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResourceGroupPerHostDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResourceGroupPerSegmentDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResultDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResultWrapper;
import io.arenadata.adcc.scheduler.service.dto.export.ExportSessionDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportWaitEventDto;

import java.util.Collection;
import java.util.Optional;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@DisallowConcurrentExecution
@PersistJobDataAfterExecution
@NoArgsConstructor
@Slf4j
@Component
public class ExportJob extends AbstractJob {

    @Autowired
    private ExportService exportService;
    @Autowired
    private CounterService counterService;
    @Autowired
    private MigrationService migrationService;

    /**
     * Read from application.job.export.max-iteration-time and passed unchanged into each
     * ExportTaskParameters as its final field.
     */
    @Value("${application.job.export.max-iteration-time}")
    private int maxExecuteCount;
    @Autowired
    private JobDataHelper jobDataHelper;

    public ExportJob(JobHistoryDao jobHistoryDao,
                     ExportService exportService,
                     CounterService counterService,
                     MigrationService migrationService,
                     @Value("${application.job.export.max-iteration-time}") int maxExecuteCount,
                     JobDataHelper jobDataHelper) {
        super(jobHistoryDao);
        this.exportService = exportService;
        this.counterService = counterService;
        this.migrationService = migrationService;
        this.maxExecuteCount = maxExecuteCount;
        this.jobDataHelper = jobDataHelper;
    }

    @Override
    protected void exec(JobExecutionContext jobExecutionContext) {
        // Configuration comes from the trigger's data map, not the job detail's, so each trigger
        // can carry its own target and task settings while progress lives on the detail.
        JobDataMap jobDataMap = jobExecutionContext.getTrigger().getJobDataMap();
        ExportJobData exportJobDataConfig = jobDataHelper.getJobDataObj(jobDataMap,
                ExportJobData.class,
                JobDataKey.JOB_DATA_CONFIG_KEY);

        // Target and task parameters are read once here and passed unchanged to both the start log
        // and the export service.
        ExportTargetParameters targetParameters = getTargetParameters(exportJobDataConfig);
        ExportTaskParameters taskParameters = getTaskParameters(exportJobDataConfig);

        // Called before exporting, so a failure here ends the run before progress is read or
        // changed, and the base class records the error.
        migrationService.update(targetParameters.databaseConnection(), targetParameters.databaseType());

        // The job detail's map holds progress across runs; @PersistJobDataAfterExecution makes
        // Quartz store the changes written to it below.
        JobDataMap jobDataMapState = jobExecutionContext.getJobDetail().getJobDataMap();
        // Default progress derived from the configured interval, handed to the resolver alongside
        // the saved state.
        ExportDto defaultExportDto = ExportJobRegister.getDefaultExportDto(exportJobDataConfig.getInterval());

        ExportDtoResolver exportDtoResolver = jobDataHelper.buildExportDtoResolver(jobDataMapState, defaultExportDto);

        // Progress is logged as it stood before this run; the status text is empty when info
        // logging is off.
        logExportAttempt(targetParameters, taskParameters, getTablesStatusesForLog(exportDtoResolver.getForLog()));
        Collection<ExportResultWrapper> exportResults = exportService.export(exportDtoResolver,
                taskParameters,
                targetParameters);

        // Each result becomes the next progress entry, built from the result plus the previous
        // entry the resolver returns for that result's storage version.
        Collection<ExportDto> currentStates = exportResults.stream()
                .map(ExportResultWrapper::getResultDto)
                .map(resultDto -> resultDto.createExportDto(exportDtoResolver.resolve(resultDto.getStorageVersion())))
                .toList();
        // Counters from all results are added pairwise. With no results the reduce is empty and
        // ExportCounterDto.DEFAULT is used, so the counter service is still called once per run.
        ExportCounterDto exportCounterDto = exportResults.stream()
                .map(ExportResultWrapper::getResultDto)
                .map(ExportResultDto::createExportCounterDto)
                .reduce(ExportCounterDto::sum)
                .orElse(ExportCounterDto.DEFAULT);

        counterService.update(exportCounterDto);

        // The state object from the resolver takes this run's entries as its export list.
        ExportJobData exportJobDataState = exportDtoResolver.exportJobDataState();
        exportJobDataState.setExportDtos(currentStates);
        // Progress is written back under the state key before errors are checked, so a run that
        // ends with errors still keeps what it exported.
        jobDataHelper.updateJobData(jobDataMapState, exportJobDataState, JobDataKey.JOB_DATA_STATE_KEY);

        // Logs the new entries, not the ones the run started from.
        log.info("Export job finished with tables statuses (\n{})", getTablesStatusesForLog(currentStates));

        // Errors are checked last. The first result with a non-empty error list throws, with its
        // messages joined by "; ", so errors a and b become "a; b". AbstractJob catches this and
        // stores the text as the run's error.
        exportResults.stream()
                .map(ExportResultWrapper::getErrors)
                .forEach(errors -> {
                    if (!errors.isEmpty()) {
                        throw new RuntimeException(String.join("; ", errors));
                    }
                });
    }

    /**
     * Pairs the configured database type and connection; neither is defaulted, unlike the task
     * settings.
     */
    private ExportTargetParameters getTargetParameters(ExportJobData exportJobDataConfig) {
        TargetExportDatabaseType databaseType = exportJobDataConfig.getDatabaseType();
        DatabaseConnectionDto databaseConnectionDto = exportJobDataConfig.getDatabaseConnectionDto();
        return new ExportTargetParameters(
                databaseType,
                databaseConnectionDto);
    }

    /**
     * Fills unset settings with defaults: a null batch size, interval or delay takes the
     * ExportJobRegister constant, and null resource-group and session flags become false. A config
     * holding only a target still yields complete parameters.
     */
    private ExportTaskParameters getTaskParameters(ExportJobData exportJobDataConfig) {
        Integer batchSize = Optional.ofNullable(exportJobDataConfig.getBatchSize()).orElse(ExportJobRegister.BATCH_SIZE_DEFAULT);
        Integer interval = Optional.ofNullable(exportJobDataConfig.getInterval()).orElse(ExportJobRegister.INTERVAL_DEFAULT);
        Integer delay = Optional.ofNullable(exportJobDataConfig.getDelay()).orElse(ExportJobRegister.DELAY_DEFAULT);
        Boolean isExportResourceGroups = Optional.ofNullable(exportJobDataConfig.getIsExportResourceGroups()).orElse(false);
        Boolean isExportSessions = Optional.ofNullable(exportJobDataConfig.getIsExportSessions()).orElse(false);
        return new ExportTaskParameters(
                batchSize,
                interval,
                delay,
                isExportResourceGroups,
                isExportSessions,
                maxExecuteCount
        );
    }

    /**
     * Writes one info line listing the starting progress and every effective parameter; the
     * connection is shown by its JDBC URL only.
     */
    private void logExportAttempt(ExportTargetParameters targetParameters, ExportTaskParameters taskParameters, String tablesStatus) {
        log.info("Export job started with parameters:\nTables statuses (\n{})\nbatch size = {}\ndatabase connection URL = {}\ndatabase type = {}\ninterval = {}\ndelay = {}\nexport resource groups = {}\nexport sessions = {}",
            tablesStatus,
            taskParameters.batchSize(),
            targetParameters.databaseConnection().getJdbcUrl(),
            targetParameters.databaseType(),
            taskParameters.interval(),
            taskParameters.delay(),
            taskParameters.isExportResourceGroups(),
            taskParameters.isExportSessions());
    }

    /**
     * Renders progress entries as indented text: one version line per entry, followed by a line
     * for each tracked table whose sub-entry is present. Returns an empty string for an empty
     * collection.
     */
    private String getTablesStatusesForLog(Collection<ExportDto> exportDtos) {
        // Skips building the text when info logging is off, because both callers use it only in
        // info messages.
        if (!log.isInfoEnabled()) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        exportDtos.forEach(exportDto -> {
            ExportQueryDto query = exportDto.getQueryDto();
            ExportTransactionDto transaction = exportDto.getTransactionDto();
            ExportResourceGroupConfigAuditDto resourceGroupConfigAudit = exportDto.getResourceGroupConfigAuditDto();
            ExportResourceGroupDto resourceGroup = exportDto.getResourceGroupDto();
            ExportResourceGroupPerSegmentDto resourceGroupPerSegment = exportDto.getResourceGroupPerSegmentDto();
            ExportResourceGroupPerHostDto resourceGroupPerHost = exportDto.getResourceGroupPerHostDto();
            ExportBaseDto auditAuth = exportDto.getAuditAuth();
            ExportBaseDto auditOperation = exportDto.getAuditOperation();
            ExportSessionDto session = exportDto.getSessionDto();
            ExportRelationStatisticDto relationStatistic = exportDto.getRelationStatisticDto();
            ExportWaitEventDto waitEventDto = exportDto.getWaitEventDto();

            // A missing storage version prints as UNKNOWN, giving "    version: UNKNOWN".
            result.append("    version: ").append(exportDto.getStorageVersion() == null ? "UNKNOWN" : exportDto.getStorageVersion()).append("\n");
            // Null sub-entries are skipped, so only tables with progress for this version appear.
            if (query != null) {
                result.append("       query:")
                        .append("(lastFinishAt=").append(query.getLastFinishAt())
                        .append(", lastQueryId=").append(query.getLastQueryId()).append(")\n");
            }
            if (transaction != null) {
                result.append("       transaction:")
                        .append("(lastEndTime=").append(transaction.getLastEndTime())
                        .append(", lastTxnId=").append(transaction.getLastTxnId()).append(")\n");
            }
            // Config-audit, group, per-segment and per-host entries share the datetime, cluster
            // and group triple; the last two add a segment or a host.
            if (resourceGroupConfigAudit != null) {
                result.append("       resourceGroupConfigAudit:")
                        .append("(lastDatetime=").append(resourceGroupConfigAudit.getLastDatetime())
                        .append(", lastClusterId=").append(resourceGroupConfigAudit.getLastClusterId())
                        .append(", lastGroupId=").append(resourceGroupConfigAudit.getLastGroupId()).append(")\n");
            }
            if (resourceGroup != null) {
                result.append("       resourceGroup:")
                        .append("(lastDatetime=").append(resourceGroup.getLastDatetime())
                        .append(", lastClusterId=").append(resourceGroup.getLastClusterId())
                        .append(", lastGroupId=").append(resourceGroup.getLastGroupId()).append(")\n");
            }
            if (resourceGroupPerSegment != null) {
                result.append("       resourceGroupPerSegment:")
                        .append("(lastDatetime=").append(resourceGroupPerSegment.getLastDatetime())
                        .append(", lastClusterId=").append(resourceGroupPerSegment.getLastClusterId())
                        .append(", lastGroupId=").append(resourceGroupPerSegment.getLastGroupId())
                        .append(", lastSegmentId=").append(resourceGroupPerSegment.getLastSegmentId()).append(")\n");
            }
            if (resourceGroupPerHost != null) {
                result.append("       resourceGroupPerHost:")
                        .append("(lastDatetime=").append(resourceGroupPerHost.getLastDatetime())
                        .append(", lastClusterId=").append(resourceGroupPerHost.getLastClusterId())
                        .append(", lastGroupId=").append(resourceGroupPerHost.getLastGroupId())
                        .append(", lastHostname=").append(resourceGroupPerHost.getLastHostname()).append(")\n");
            }
            // Both audit tables use ExportBaseDto, so each prints the same time-and-id pair.
            if (auditAuth != null) {
                result.append("       auditAuth:")
                        .append("(lastTime=").append(auditAuth.getLastTime())
                        .append(", lastId=").append(auditAuth.getLastId()).append(")\n");
            }
            if (auditOperation != null) {
                result.append("       auditOperation:")
                        .append("(lastTime=").append(auditOperation.getLastTime())
                        .append(", lastId=").append(auditOperation.getLastId()).append(")\n");
            }
            if (session != null) {
                result.append("       session:")
                        .append("(lastDatetime=").append(session.getLastDatetime())
                        .append(", lastClusterId=").append(session.getLastClusterId())
                        .append(", lastSessionId=").append(session.getLastSessionId()).append(")\n");
            }
            // Relation-statistic progress is a composite position, so every part of it is printed.
            if (relationStatistic != null) {
                result.append("       relationStatistic:")
                        .append("(lastDate=").append(relationStatistic.getLastDate())
                        .append(", lastBackendServer=").append(relationStatistic.getLastBackendServer())
                        .append(", lastCluster=").append(relationStatistic.getLastCluster())
                        .append(", lastDatabase=").append(relationStatistic.getLastDatabase())
                        .append(", lastSchema=").append(relationStatistic.getLastSchema())
                        .append(", lastRelation=").append(relationStatistic.getLastRelation())
                        .append(", lastUsername=").append(relationStatistic.getLastUsername()).append(")\n");
            }
            // Wait-event progress is printed under the label wait.
            if(waitEventDto != null) {
                result.append("       wait:")
                    .append("(lastEndTime=").append(waitEventDto.getLastEndTime())
                    .append(", lastClusterId=").append(waitEventDto.getLastClusterId())
                    .append(", lastWaitId=").append(waitEventDto.getLastWaitId()).append(")\n");
            }
        });

        return result.toString();
    }
}
