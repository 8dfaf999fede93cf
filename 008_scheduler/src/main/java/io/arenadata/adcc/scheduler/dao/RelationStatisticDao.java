package io.arenadata.adcc.scheduler.dao;

import io.arenadata.adcc.scheduler.dao.entity.RelationStatisticEntity;
import io.arenadata.adcc.scheduler.service.dto.export.ExportRelationStatisticDto;

import java.util.Collection;
import java.util.Map;

public interface RelationStatisticDao {

    /**
     * databases takes the map from ClusterDao.getExportEnabledClusterDatabases; limit caps the
     * page, intervalDays bounds how far back it reads and delayMin holds back recent rows.
     */
    Collection<RelationStatisticEntity> getExport(ExportRelationStatisticDto dto,
                                                          Map<Integer, Collection<String>> databases,
                                                          int limit, int intervalDays, int delayMin);
}
