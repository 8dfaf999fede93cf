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
     * Reads up to limit export rows after the dto position, at most intervalDays back and older
     * than delayMin minutes.
     */
    Collection<ExportAuditAuthEntity> get(ExportBaseDto dto, int limit, int intervalDays, int delayMin);

    /**
     * Empty when there is no timestamp to report.
     */
    Optional<Timestamp> getAdbLastUpdate();

    List<Integer> create(Collection<AuditAuthDto> dtos);
}
