/*
 * Rewrites a Quartz job data map from the per-field layout read by the deprecated mapper classes
 * into the JSON layout of JobDataSerializer. migrateAndGet picks a per-class migrator from a table
 * built at startup. That migrator reads the fields through the matching mapper, builds the job
 * data object and serializes it under the given key with a schema version stamp. The result is
 * deserialized back into the requested type, and then the caller's map is overwritten in place
 * with the migrated entries.
 */
package io.arenadata.adcc.scheduler.job.jobdata;

import io.arenadata.adcc.scheduler.job.mapper.DataCleanupJobDataMapper;
import io.arenadata.adcc.scheduler.job.mapper.ExportJobDataMapper;
import io.arenadata.adcc.scheduler.job.mapper.SystemMetricsJobDataMapper;

import java.util.Map;
import java.util.function.BiFunction;

import jakarta.annotation.PostConstruct;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.JobDataMap;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class JobDataMigrator  {
    private final JobDataSerializer jobDataSerializer;
    /**
     * Keyed by exact class and filled once in init after injection, so it stays null until the
     * container has run init; a class missing from it is rejected in migrateJobData.
     */
    private Map<Class<?>, BiFunction<JobDataMap, JobDataKey, JobDataMap>> migrators;

    @PostConstruct
    void init() {
        this.migrators = Map.of(
                ExportJobData.class, (BiFunction<JobDataMap, JobDataKey, JobDataMap>) this::migrateExportJobData,
                DataCleanupJobData.class,
                (BiFunction<JobDataMap, JobDataKey, JobDataMap>) this::migrateDataCleanupJobData,
                SystemMetricsJobData.class,
                (BiFunction<JobDataMap, JobDataKey, JobDataMap>) this::migrateSystemMetricsJobData
        );
    }

    /**
     * The object is deserialized from the migrated copy before the caller's map is touched. A
     * failed migration or the IllegalStateException on an empty result therefore leaves the
     * original map unchanged, and it is cleared and refilled only on success.
     */
    public <T> T migrateAndGet(JobDataMap jobDataMap, Class<T> clazz, JobDataKey key) {
        log.debug("Migrating JobDataMap for class: {}", clazz.getName());
        JobDataMap migratedJobDataMap = migrateJobData(jobDataMap, clazz, key);
        T migratedObj = jobDataSerializer.deserialize(migratedJobDataMap, clazz, key)
                .orElseThrow(() -> new IllegalStateException(
                        "Failed to get object for class " + clazz.getName() + " from job data map after migration"));
        cleanupAndUpdateJobDataMap(jobDataMap, migratedJobDataMap);
        return migratedObj;
    }

    private <T> JobDataMap migrateJobData(JobDataMap jobDataMap, Class<T> clazz, JobDataKey key) {
        BiFunction<JobDataMap, JobDataKey, JobDataMap> migrator = migrators.get(clazz);
        // An unregistered class fails fast instead of handing back the unmigrated map.
        if (migrator == null) {
            throw new IllegalArgumentException("Unsupported class for migration: " + clazz.getName());
        }
        return migrator.apply(jobDataMap, key);
    }

    private JobDataMap migrateExportJobData(JobDataMap jobDataMap, JobDataKey key) {
        ExportJobDataMapper mapper = new ExportJobDataMapper(jobDataMap);
        // The config key builds the full settings object with a null export DTO, while the state
        // key carries only the export DTO, so config and state become separate JSON entries;
        // SCHEMA_VERSION_KEY reaches the default branch and throws.
        ExportJobData exportJobData = switch (key) {
            case JOB_DATA_CONFIG_KEY ->
                    new ExportJobData(
                            mapper.getCronExpression(),
                            mapper.getBatchSize(),
                            null,
                            mapper.getDatabaseConnectionDto(),
                            mapper.getDatabaseType(),
                            mapper.getInterval(),
                            mapper.getDelay(),
                            mapper.isExportResourceGroups(),
                            mapper.isExportSessions()
                    );
            case JOB_DATA_STATE_KEY -> new ExportJobData(
                    mapper.getExportDto()
            );
            default -> throw new IllegalStateException(
                    "Illegal job data map key '%s' for export job data".formatted(key.getValue()));
        };
        // The returned map is new and holds only the schema version and this one key, so no other
        // legacy field survives the later in-place replacement.
        JobDataMap migratedJobDataMap = jobDataSerializer.toJobDataMap(exportJobData, key);
        log.info("Export job data has been migrated with success for {}", key.getValue());
        return migratedJobDataMap;
    }

    public JobDataMap migrateDataCleanupJobData(JobDataMap jobDataMap, JobDataKey key) {
        DataCleanupJobDataMapper mapper = new DataCleanupJobDataMapper(jobDataMap);
        // There is no switch on the key here: the same config object is built for any key,
        // including the state key.
        DataCleanupJobData dataCleanupJobDataConfig = new DataCleanupJobData(
                mapper.getExpireDurationMs(),
                mapper.getBatchSize(),
                mapper.getCronExpression()
        );
        JobDataMap migratedJobDataMap = jobDataSerializer.toJobDataMap(dataCleanupJobDataConfig, key);
        log.info("Data cleanup job data has been migrated with success for {}", key.getValue());
        return migratedJobDataMap;
    }

    private JobDataMap migrateSystemMetricsJobData(JobDataMap jobDataMap, JobDataKey key) {
        SystemMetricsJobDataMapper mapper = new SystemMetricsJobDataMapper(jobDataMap);
        SystemMetricsJobData systemMetricsJobData = switch (key) {
            case JOB_DATA_CONFIG_KEY -> new SystemMetricsJobData(mapper.getMaxBucketInterval());
            // The legacy map must contain a last bucket id here, because getLastBucketId returns
            // null when it is absent and calling longValue on that null throws
            // NullPointerException.
            case JOB_DATA_STATE_KEY -> new SystemMetricsJobData(mapper.getLastBucketId().longValue());
            default -> throw new IllegalStateException(
                    "Illegal job data map key '%s' for system metrics job data".formatted(key.getValue()));
        };
        JobDataMap migratedJobDataMap = jobDataSerializer.toJobDataMap(systemMetricsJobData, key);
        log.info("System Metrics job data config has been migrated with success for {}", key.getValue());
        return migratedJobDataMap;
    }

    private void cleanupAndUpdateJobDataMap(JobDataMap jobDataMap, JobDataMap migratedJobDataMap) {
        // Clearing first drops every legacy field, so afterwards the caller's map holds exactly
        // the schema version and the migrated key.
        jobDataMap.clear();
        jobDataMap.putAll(migratedJobDataMap);
    }
}
