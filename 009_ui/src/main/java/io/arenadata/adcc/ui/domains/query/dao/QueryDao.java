/*
 * Read-only contract for query monitoring data: query lists and history with metrics, single
 * queries with details, plan nodes, per-segment metrics, status counters and cluster totals. List
 * methods take a TableCriteriaDto or UI criteria DTO together with a PredicateProvider typed to
 * the returned entity, so each filter is built for one entity type.
 */
package io.arenadata.adcc.ui.domains.query.dao;

import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterQueryMetricEntity;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDatabasesDto;
import io.arenadata.adcc.ui.domains.query.dao.dto.QueryCounterDaoDto;
import io.arenadata.adcc.ui.domains.query.dao.entity.NodeEntity;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryDetailsEntity;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntity;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntityWithMetrics;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryHistoryEntityWithMetrics;
import io.arenadata.adcc.ui.domains.query.dao.entity.SegmentQueryMetricEntity;
import io.arenadata.adcc.ui.domains.query.dao.entity.SegmentSpillMetricEntity;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSpillMetricsCriteriaDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsCriteriaUiDto;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;

public interface QueryDao {

    /**
     * The provider is typed to QueryEntityWithMetrics, so it cannot be reused for
     * getHistoryQueries, which needs one for QueryHistoryEntityWithMetrics.
     */
    Collection<QueryEntityWithMetrics> getQueries(TableCriteriaDto criteria, PredicateProvider<QueryEntityWithMetrics> predicateProvider);

    Collection<QueryHistoryEntityWithMetrics> getHistoryQueries(TableCriteriaDto criteria, PredicateProvider<QueryHistoryEntityWithMetrics> predicateProvider);

    QueryEntity getQuery(long queryId);

    /**
     * Takes no TableCriteriaDto, only a provider of the same type as getQueries.
     */
    Long getCount(final PredicateProvider<QueryEntityWithMetrics> predicateProvider);

    QueryDetailsEntity getQueryDetails(long queryId);

    /**
     * Limited to one username within the given cluster and database pairs;
     * getCountersByAllowedDbNames applies the same pairs without a user.
     */
    Collection<QueryCounterDaoDto> getSelfCounters(String username, Set<ClusterDatabasesDto> clusterDatabases);

    Collection<QueryCounterDaoDto> getCountersByAllowedDbNames(Set<ClusterDatabasesDto> clusterDatabases);

    Collection<SegmentQueryMetricEntity> listSegmentQueryMetrics(SegmentSystemMetricsCriteriaUiDto criteria,
                                                                 PredicateProvider<SegmentQueryMetricEntity> predicateProvider);

    Collection<SegmentSpillMetricEntity> listSegmentSpillMetrics(SegmentSpillMetricsCriteriaDto criteria,
                                                                 PredicateProvider<SegmentSpillMetricEntity> predicateProvider);

    ClusterQueryMetricEntity getClusterMetrics(long queryId);

    Collection<NodeEntity> getQueryNodes(long queryId);

    /**
     * Absence is reported as an empty Optional rather than null, so callers must handle it.
     */
    Optional<Long> getLastIdBySession(int clusterId, int sessionId);

    /**
     * Also an Optional, so a missing timestamp arrives as empty rather than null.
     */
    Optional<Timestamp> getFinishAtByQueryId(long queryId);
}
