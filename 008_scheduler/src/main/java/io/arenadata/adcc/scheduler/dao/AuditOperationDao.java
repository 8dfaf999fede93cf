package io.arenadata.adcc.scheduler.dao;

import io.arenadata.adcc.scheduler.dao.entity.export.ExportAuditOperationEntity;
import io.arenadata.adcc.scheduler.service.dto.export.ExportBaseDto;

import java.util.Collection;

public interface AuditOperationDao {

    /**
     * Reads up to limit export rows after the dto position, at most intervalDays back and older
     * than delayMin minutes.
     */
    Collection<ExportAuditOperationEntity> get(ExportBaseDto dto, int limit, int intervalDays, int delayMin);
}
