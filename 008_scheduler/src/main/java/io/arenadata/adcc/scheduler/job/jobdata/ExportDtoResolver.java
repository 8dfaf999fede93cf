/*
 * Chooses the export DTO for a storage version, falling back to a versionless migration DTO and
 * then to the default; instances are built by JobDataHelper.buildExportDtoResolver.
 */
package io.arenadata.adcc.scheduler.job.jobdata;

import io.arenadata.adcc.scheduler.service.dto.export.ExportDto;
import io.arenadata.common.StorageVersion;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public record ExportDtoResolver(
        ExportJobData exportJobDataState,
        Map<StorageVersion, ExportDto> exportDtoByVersion,
        ExportDto migrationExportDto,
        ExportDto defaultExportDto
) {
    /**
     * Precedence: exact version match, then the migration DTO if set, then the default.
     */
    public ExportDto resolve(StorageVersion version) {
        ExportDto exportDto = exportDtoByVersion.get(version);
        if (exportDto != null) {
            return exportDto;
        }

        if (migrationExportDto != null) {
            return migrationExportDto;
        }

        return defaultExportDto;
    }

    /**
     * Follows the same precedence, but returns every versioned DTO when any exist.
     */
    public Collection<ExportDto> getForLog() {
        if (!exportDtoByVersion.isEmpty()) {
            return exportDtoByVersion.values();
        }

        if (migrationExportDto != null) {
            return List.of(migrationExportDto);
        }

        return List.of(defaultExportDto);
    }
}
