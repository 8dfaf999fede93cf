/*
 * Reads query records for export, the errors and cluster metrics of given query ids, active
 * queries per cluster, and query counts per cluster and status.
 */
package io.arenadata.adcc.querydb.query;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.querydb.query.export.ExportQueryClusterSystemMetricsEntity;
import io.arenadata.adcc.querydb.query.export.ExportQueryDto;
import io.arenadata.adcc.querydb.query.export.ExportQueryEntity;
import io.arenadata.adcc.querydb.query.export.ExportQueryErrorEntity;

import java.util.Collection;
import java.util.Map;

public interface QueryDao {
    /**
     * Returns at most limit finished queries that come after the cursor held in
     * lastProcessedQueryDto, restricted to the clusters and databases in the map.
     */
    Collection<ExportQueryEntity> get(ExportQueryDto lastProcessedQueryDto,
                                      Map<Integer, Collection<String>> clusterDatabasesMap,
                                      int limit,
                                      int intervalDays,
                                      int minDelay);

    Collection<ExportQueryErrorEntity> getErrors(Collection<Long> queryIds);

    Collection<ExportQueryClusterSystemMetricsEntity> getClusterMetrics(Collection<Long> queryIds);

    /**
     * Pages through long-running active queries of one cluster using batchSize and offset.
     */
    Collection<QueryEntity> getActiveForPeriod(int periodInSeconds, int clusterId, int batchSize, int offset);

    Map<Integer, Long> getClusterCountMap(int periodInSeconds);

    /**
     * Finds queries by their backend id, lxid, cluster, session id and tm id.
     */
    Collection<QueryStatusEntity> getStatusFinishAtCollection(int backendId, int lxid, int cluster, int sessionid, int tmid);

    Map<Integer, Map<QueryStatus, Integer>> getQueryStatusCount();

    Collection<QueryWaitEventEntity> getActive(int clusterId);
}
