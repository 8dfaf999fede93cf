package io.arenadata.adcc.scheduler.dao;

import io.arenadata.adcc.scheduler.dao.dto.AuditAuthDto;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportAuditAuthEntity;
import io.arenadata.adcc.scheduler.service.dto.export.ExportBaseDto;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public interface AuditAuthDao {

    /**
     * Reads one page of export rows for the cluster, selected by offset and limit.
     */
    Collection<ExportAuditAuthEntity> get(ExportBaseDto dto, int clusterId, int offset, int limit);

    /**
     * Empty when there is no timestamp to report.
     */
    Optional<Timestamp> getAdbLastUpdate();

    List<Integer> create(Collection<AuditAuthDto> dtos);
}
