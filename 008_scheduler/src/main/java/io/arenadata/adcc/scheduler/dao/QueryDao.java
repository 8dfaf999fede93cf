/*
 * Read contract over query data. It covers paged export rows filtered by an ExportQueryDto and a
 * tag map, and lookups of errors and cluster metrics for a set of query ids. It also covers paged
 * active queries for a cluster segment, a count map for a cluster, and status and finish-time rows
 * for one session.
 */
package io.arenadata.adcc.scheduler.dao;

import io.arenadata.adcc.scheduler.dao.entity.QueryEntity;
import io.arenadata.adcc.scheduler.dao.entity.QueryStatusEntity;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportQueryClusterSystemMetricsEntity;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportQueryEntity;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportQueryErrorEntity;
import io.arenadata.adcc.scheduler.service.dto.export.ExportQueryDto;

import java.util.Collection;
import java.util.Map;

public interface QueryDao {
    public Collection<ExportQueryEntity> get(ExportQueryDto queryDto, Map<Integer, Collection<String>> tagMap, int offset, int limit, int newQuery);
    /**
     * Both lookups take a collection of query ids, so a caller can fetch errors and metrics for a
     * whole page of rows from get in one call each.
     */
    public Collection<ExportQueryErrorEntity> getErrors(Collection<Long> defectedQueries);
    public Collection<ExportQueryClusterSystemMetricsEntity> getClusterMetrics(Collection<Long> defectedQueries);
    Collection<QueryEntity> getActive(int clusterId, int segmentId, int limit, int offset);
    Map<Integer, Long> getClusterCountMap(int clusterId);
    Collection<QueryStatusEntity> getStatusFinishAtCollection(int sessionId, int tmId, int start, int backendId, int size);
}
