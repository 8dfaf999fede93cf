package io.arenadata.adcc.scheduler.dao;

import io.arenadata.adcc.scheduler.dao.entity.RelationStatisticEntity;
import io.arenadata.adcc.scheduler.service.dto.export.ExportRelationStatisticDto;

import java.util.Collection;
import java.util.Map;

public interface RelationStatisticDao {

    /**
     * databases takes the map from ClusterDao.getExportEnabledClusterDatabases; offset and limit
     * select one page.
     */
    Collection<RelationStatisticEntity> getExport(ExportRelationStatisticDto dto,
                                                          Map<Integer, Collection<String>> databases,
                                                          int clusterId, int offset, int limit);
}
