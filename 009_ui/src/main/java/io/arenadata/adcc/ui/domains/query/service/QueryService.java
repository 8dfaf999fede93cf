/*
 * Service contract behind the query screens. It lists live and historical queries with their
 * metrics, loads one query's details, system metrics and per-segment system metrics, and exposes
 * statuses, schema and clusters. It also creates, updates and deletes a query comment. Most
 * methods take the caller's UserDetails alongside criteria or a query id.
 */
package io.arenadata.adcc.ui.domains.query.service;

import io.arenadata.adcc.common.enums.SchemaName;
import io.arenadata.adcc.ui.common.rest.dto.schema.SchemaColumnGroupUIDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ShortInfoClusterUIDto;
import io.arenadata.adcc.ui.domains.query.dao.dto.QueryCounterDaoDto;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntityWithMetrics;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryHistoryEntityWithMetrics;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryCommentUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryDetailsSystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryDetailsUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryHistoryCriteriaDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryMonitorCriteriaDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryStatusesDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsCriteriaUiDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsRefreshableUIDto;

import java.util.Collection;
import java.util.function.Function;

import org.springframework.security.core.userdetails.UserDetails;

public interface QueryService {
    /**
     * Returns live queries matching the monitor criteria; getHistoryQueries below does the same
     * for finished ones with history criteria.
     */
    Collection<QueryEntityWithMetrics> getQueries(UserDetails userDetails, QueryMonitorCriteriaDto criteria);

    Collection<QueryHistoryEntityWithMetrics> getHistoryQueries(UserDetails userDetails, QueryHistoryCriteriaDto criteria);

    /**
     * Takes a boxed Long id, unlike the primitive long used by the other per-query methods.
     */
    QueryDetailsUIDto getQueryDetails(UserDetails userDetails, Long queryId);

    QueryStatusesDto getStatuses();

    <T> T getCounters(UserDetails userDetails, Function<Collection<QueryCounterDaoDto>, T> mapper);

    QueryDetailsSystemMetricsUIDto getSystemMetrics(UserDetails userDetails, long queryId);

    /**
     * Per-segment metrics for one query, narrowed by the given criteria and returned in a
     * refreshable form.
     */
    SegmentSystemMetricsRefreshableUIDto getQuerySegmentSystemMetrics(UserDetails userDetails, long queryId,
                                                                      SegmentSystemMetricsCriteriaUiDto criteria);

    SchemaColumnGroupUIDto getSchema(SchemaName schemaName);

    Collection<ShortInfoClusterUIDto> getClusters();

    /**
     * One call serves both creating a new comment and replacing an existing one for the query.
     */
    void createOrUpdateQueryComment(UserDetails userDetails, long queryId, QueryCommentUIDto commentDto);

    /**
     * Removes the query's comment.
     */
    void deleteQueryComment(UserDetails userDetails, long queryId);
}
