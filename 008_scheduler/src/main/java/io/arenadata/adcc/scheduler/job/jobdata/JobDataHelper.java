/*
 * Reads and writes typed job data objects in Quartz JobDataMaps under a JobDataKey, going through
 * JobDataSerializer and falling back to JobDataMigrator when deserialization yields nothing. It
 * also turns a stored export state into an ExportDtoResolver, matching each stored DTO against a
 * default.
 */
package io.arenadata.adcc.scheduler.job.jobdata;

import io.arenadata.adcc.scheduler.service.dto.export.ExportDto;
import io.arenadata.common.StorageVersion;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.JobDataMap;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class JobDataHelper {
    private final JobDataMigrator jobDataMigrator;
    private final JobDataSerializer jobDataSerializer;

    /**
     * The serializer runs first; the migrator is called only when it returns an empty Optional.
     */
    public <T> T getJobDataObj(JobDataMap jobDataMap, Class<T> clazz, JobDataKey key) {
        return jobDataSerializer.deserialize(jobDataMap, clazz, key)
                .orElseGet(() -> jobDataMigrator.migrateAndGet(jobDataMap, clazz, key));
    }

    public JobDataMap getJobDataMap(Object jobDataObj, JobDataKey key) {
        return jobDataSerializer.toJobDataMap(jobDataObj, key);
    }

    public void updateJobData(JobDataMap jobDataMap, Object jobDataObj, JobDataKey key) {
        jobDataSerializer.updateJobData(jobDataMap, jobDataObj, key);
    }

    /**
     * Reads the object, migrating if needed, and serializes it again, so the returned map holds
     * the current form under the key.
     */
    public <T> JobDataMap actualizeJobDataMap(JobDataMap jobDataMap, Class<T> clazz, JobDataKey key) {
        Object jobDataObj = getJobDataObj(jobDataMap, clazz, key);
        return getJobDataMap(jobDataObj, key);
    }

    /**
     * Empty state or a null DTO collection gives a resolver with only the default. Otherwise null
     * entries are skipped and each DTO is actualized against the default. Versioned ones are keyed
     * by storage version, with later duplicates replacing earlier ones, and the last versionless
     * one becomes the migration DTO.
     */
    public ExportDtoResolver buildExportDtoResolver(JobDataMap jobDataMapState, ExportDto defaultExportDto) {
        if (jobDataMapState.isEmpty()) {
            ExportJobData exportJobDataState = new ExportJobData(defaultExportDto);
            return new ExportDtoResolver(exportJobDataState, Map.of(),null, defaultExportDto);
        }

        ExportJobData exportJobDataState = getJobDataObj(jobDataMapState, ExportJobData.class,
                JobDataKey.JOB_DATA_STATE_KEY);
        Collection<ExportDto> exportDtos = exportJobDataState.getExportDtos();
        if (exportDtos == null) {
            return new ExportDtoResolver(exportJobDataState, Map.of(), null, defaultExportDto);
        }

        ExportDto migrationExportDto = null;
        Map<StorageVersion, ExportDto> exportDtoByVersion = new HashMap<>();

        for (ExportDto exportDto : exportDtos) {
            if (exportDto == null) {
                continue;
            }

            ExportDto actualExportDto = ExportDto.actualize(exportDto, defaultExportDto);
            if (actualExportDto.getStorageVersion() != null) {
                exportDtoByVersion.put(actualExportDto.getStorageVersion(), actualExportDto);
            } else {
                migrationExportDto = actualExportDto;
            }
        }
        return new ExportDtoResolver(exportJobDataState, exportDtoByVersion, migrationExportDto, defaultExportDto);
    }
}
