/*
 * Jackson-mapped export job data: schedule, batch size, export DTOs, target connection and
 * database type, interval, delay and the resource group and session flags; unknown properties are
 * ignored.
 */
package io.arenadata.adcc.scheduler.job.jobdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;
import io.arenadata.adcc.scheduler.service.dto.export.ExportDto;

import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExportJobData {
    private String cronExpression;
    private Integer batchSize;
    private Collection<ExportDto> exportDtos;
    private DatabaseConnectionDto databaseConnectionDto;
    private TargetExportDatabaseType databaseType;
    private Integer interval;
    private Integer delay;
    private Boolean isExportResourceGroups;
    private Boolean isExportSessions;

    /**
     * Leaves every other field null; List.of gives an immutable one-element list and throws on a
     * null DTO.
     */
    public ExportJobData(ExportDto exportDto) {
        this.exportDtos = List.of(exportDto);
    }
}
