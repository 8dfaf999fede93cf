/*
 * Shared base for export tasks that move resource group rows. It binds the generic
 * ExportTaskTemplate to the resource group slots of ExportDto and ExportResultDto, and it derives
 * the next export cursor from the last key of each exported batch.
 */
package io.arenadata.adcc.scheduler.resourcegroups.export;

import io.arenadata.adcc.scheduler.dao.entity.export.ExportCounterResultDto;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportResourceGroupEntity;
import io.arenadata.adcc.scheduler.export.targets.ExportTargetParameters;
import io.arenadata.adcc.scheduler.export.tasks.ExportTaskParameters;
import io.arenadata.adcc.scheduler.export.tasks.ExportTaskTemplate;
import io.arenadata.adcc.scheduler.service.dto.export.ExportDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResourceGroupDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResultDto;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;

public abstract class AbstractResourceGroupExportTask extends ExportTaskTemplate<ExportResourceGroupDto, ExportResourceGroupEntity> {
    public AbstractResourceGroupExportTask(ExportTaskParameters taskParameters,
                                           ExportTargetParameters targetParameters,
                                           Map<Integer, Collection<String>> databasesToExport) {
        super(taskParameters, targetParameters, databasesToExport);
    }

    @Override
    protected ExportResourceGroupDto getDto(ExportDto exportDto) {
        return exportDto.getResourceGroupDto();
    }

    @Override
    protected void setDto(ExportResultDto exportResultDto, ExportResourceGroupDto dto, int count) {
        // The exported row count is stored together with the new cursor dto in the result's
        // resource group slot.
        exportResultDto.setResourceGroupResultDto(new ExportCounterResultDto<>(dto, count));
    }

    @Override
    protected ExportResourceGroupDto createDto(ExportResourceGroupDto prev, Collection<ExportResourceGroupEntity> entities) {
        // The cursor is the batch's greatest key in (datetime, cluster id, group id) order: first
        // the latest datetime, then the highest cluster id at that datetime, then the highest
        // group id within that cluster. For rows (t1,2,5), (t2,1,9), (t2,3,4) and (t2,3,7) the
        // result is (t2,3,7). An empty entities collection makes orElseThrow throw
        // NoSuchElementException.
        var newLastDatetime = entities.stream()
                .map(ExportResourceGroupEntity::getDatetime)
                .max(Comparator.comparingLong(Timestamp::getTime))
                .orElseThrow();

        var lastEntities = entities.stream()
                .filter(entity -> newLastDatetime.equals(entity.getDatetime()))
                .toList();
        int newLastClusterId = lastEntities.stream()
                .mapToInt(ExportResourceGroupEntity::getClusterId)
                .max()
                .orElseThrow();
        int newLastGroupId = lastEntities.stream()
                .filter(entity -> newLastClusterId == entity.getClusterId())
                .mapToInt(ExportResourceGroupEntity::getGroupId)
                .max()
                .orElseThrow();
        return new ExportResourceGroupDto(newLastDatetime, newLastClusterId, newLastGroupId);
    }
}
