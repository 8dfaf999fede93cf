package io.arenadata.adcc.scheduler.dao;

import io.arenadata.adcc.scheduler.dao.entity.export.ExportAuditOperationEntity;
import io.arenadata.adcc.scheduler.service.dto.export.ExportBaseDto;

import java.util.Collection;

public interface AuditOperationDao {

    /**
     * Reads one page of export rows for the cluster, selected by offset and limit.
     */
    Collection<ExportAuditOperationEntity> get(ExportBaseDto dto, int clusterId, int offset, int limit);
}
