/*
 * Serves the query pages: lists, one query's details, its cluster and segment metrics, and its
 * comment. List reads check the authority first and then give the criteria to queryDao along with
 * a predicate built for the user. Every per-query read or write first resolves the query through
 * getChecked, so a missing or forbidden query stops the call before anything is read or written.
 * The details cache is shared state: details reads fill it, comment changes patch any cached copy,
 * and the refresh flag reads its finish time before the stored one. Segment spills come from a
 * second cache, keyed by the query label.
 */
package io.arenadata.adcc.ui.domains.query.service.impl;

import io.arenadata.adcc.common.enums.SchemaName;
import io.arenadata.adcc.common.enums.columns.systemmetric.SystemMetricColumn;
import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.querydb.query.comment.QueryCommentDao;
import io.arenadata.adcc.querydb.query.comment.QueryCommentEntity;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.common.provider.SchemaProvider;
import io.arenadata.adcc.ui.common.rest.dto.schema.SchemaColumnGroupUIDto;
import io.arenadata.adcc.ui.common.service.dto.CheckRightsDto;
import io.arenadata.adcc.ui.common.utils.QueryAuthorityUtils;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.configuration.properties.SystemMetricsProperties;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ShortInfoClusterUIDto;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDatabasesDto;
import io.arenadata.adcc.ui.domains.query.dao.QueryDao;
import io.arenadata.adcc.ui.domains.query.dao.dto.QueryCounterDaoDto;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntityWithMetrics;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryHistoryEntityWithMetrics;
import io.arenadata.adcc.ui.domains.query.dao.entity.SegmentQueryMetricEntity;
import io.arenadata.adcc.ui.domains.query.dao.entity.SegmentSpillMetricEntity;
import io.arenadata.adcc.ui.domains.query.mapper.QueryMapper;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryCommentUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryDetailsSystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryDetailsUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryHistoryCriteriaDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryMonitorCriteriaDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryStatusesDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSpillMetricsCriteriaDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsCriteriaDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsCriteriaUiDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsRefreshableUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.query.service.QueryCacheService;
import io.arenadata.adcc.ui.domains.query.service.QuerySegmentSpillsCacheService;
import io.arenadata.adcc.ui.domains.query.service.QueryService;
import io.arenadata.adcc.ui.domains.query.service.dto.QueryDetailsDto;
import io.arenadata.adcc.ui.domains.query.service.dto.QuerySegmentSpillDto;
import io.arenadata.adcc.ui.domains.query.transformer.QuerySystemMetricsTransformer;
import io.arenadata.adcc.ui.domains.user.factory.dto.LoggedUserWrapper;
import io.arenadata.adcc.ui.domains.user.service.ForbiddenUserDbNameService;
import io.arenadata.adcc.ui.security.Authorities;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads queries, their details, metrics and comments. Lists need one of the query-view
 * authorities and are narrowed per user by the predicate factories; a single query is checked
 * against the user's view rights first, from the details cache or else the stored query.
 */
@Service
@RequiredArgsConstructor
public class QueryServiceImpl implements QueryService {

    /**
     * Message of the IllegalArgumentException that getChecked throws when neither the details
     * cache nor the store has the query.
     */
    private static final String QUERY_DOES_NOT_EXIST = "query doesn't exist";
    /**
     * Segment columns the segment metric rows do not hold: their values come from the spills.
     */
    private static final Collection<SystemMetricColumn> SEGMENT_SPILL_COLUMNS =
            List.of(SystemMetricColumn.SEGMENT_SPILL_SIZE, SystemMetricColumn.SEGMENT_SPILL_FILES_NUMBER);

    private final QueryDao queryDao;
    /**
     * Each of the four factories takes a LoggedUserWrapper pairing the user with one criteria
     * type, and builds the predicate passed to the matching queryDao list method.
     */
    private final CriteriaPredicateFactory<LoggedUserWrapper<QueryMonitorCriteriaDto>, QueryEntityWithMetrics> monitorPredicateFactory;
    private final CriteriaPredicateFactory<LoggedUserWrapper<QueryHistoryCriteriaDto>, QueryHistoryEntityWithMetrics> historyPredicateFactory;
    private final CriteriaPredicateFactory<LoggedUserWrapper<SegmentSystemMetricsCriteriaDto>, SegmentQueryMetricEntity> segmentQueryMetricPredicateFactory;
    private final CriteriaPredicateFactory<LoggedUserWrapper<SegmentSpillMetricsCriteriaDto>, SegmentSpillMetricEntity> segmentSpillPredicateFactory;
    /**
     * Details cache keyed by query id. Comment calls set the comment on the object its get returns
     * and never put it back.
     */
    private final QueryCacheService<QueryDetailsDto> cacheService;
    /**
     * Keyed by query label, not by id. An entry maps segment id to that segment's spill.
     */
    private final QuerySegmentSpillsCacheService spillsCacheService;
    private final QueryMapper queryMapper;
    private final QuerySystemMetricsTransformer systemMetricsTransformer;
    private final SchemaProvider schemaProvider;
    /**
     * Gives, per user name, a map from cluster id to the database names allowed there. It feeds
     * the rights check, the SOME counters and mayKill, and is asked again on every call.
     */
    private final ForbiddenUserDbNameService forbiddenUserDbNameService;
    private final ClusterService clusterService;
    private final QueryCommentDao queryCommentDao;
    /**
     * Its bucketRange and interval are multiplied into the window after a query's finish during
     * which metrics are still expected.
     */
    private final SystemMetricsProperties systemMetricsProperties;

    /**
     * Throws AccessDeniedException before the dao is touched when the user holds no view
     * authority. The criteria go to the dao as they are and, wrapped with the user, into the
     * predicate.
     */
    @Override
    public Collection<QueryEntityWithMetrics> getQueries(UserDetails loggedUser, QueryMonitorCriteriaDto criteria) {
        checkViewAuthority(loggedUser);
        return queryDao.getQueries(criteria, monitorPredicateFactory.create(new LoggedUserWrapper<>(loggedUser, criteria)));
    }

    /**
     * Same order as getQueries, over history rows with the history predicate factory.
     */
    @Override
    public Collection<QueryHistoryEntityWithMetrics> getHistoryQueries(UserDetails loggedUser, QueryHistoryCriteriaDto criteria) {
        checkViewAuthority(loggedUser);
        return queryDao.getHistoryQueries(criteria, historyPredicateFactory.create(new LoggedUserWrapper<>(loggedUser, criteria)));
    }

    /**
     * The cache is tried first; on a miss the stored query is mapped and put into the cache, where
     * the collector's updates keep it current once it reports the query active. Nodes and errors
     * are loaded lazily, hence the transaction.
     */
    @Override
    @Transactional(readOnly = true)
    public QueryDetailsUIDto getQueryDetails(UserDetails loggedUser, Long queryId) {
        // The supplier returns null when neither cache nor store has the query, which getChecked
        // turns into an IllegalArgumentException, so query below is never null.
        final QueryDetailsDto query = getChecked(loggedUser, () -> cacheService.get(queryId)
                .map(dto -> rightsOf(dto, dto))
                .orElseGet(() -> Optional.ofNullable(queryDao.getQueryDetails(queryId))
                        .map(entity -> {
                            // The mapping and the put happen inside the supplier, before the
                            // rights are judged on its result.
                            final QueryDetailsDto dto = queryMapper.toQueryDetailsDto(entity);
                            cacheService.put(dto);
                            // The dto is both the item handed back and the source of the cluster
                            // id, user name and database that the check compares.
                            return rightsOf(dto, dto);
                        })
                        .orElse(null)));
        // Run time is recomputed on every read: updates may have set the finish time since.
        return new QueryDetailsUIDto(query,
                mayKill(loggedUser, query.getUsername(), query.getCluster().getId(), query.getDatabase()),
                Utils.getDurationSeconds(query.getRunAt(), query.getFinishAt()));
    }

    /**
     * Copies the active and finished status collections into unmodifiable lists for the response.
     */
    @Override
    public QueryStatusesDto getStatuses() {
        return new QueryStatusesDto(List.copyOf(QueryStatus.ACTIVE), List.copyOf(QueryStatus.FINISHED));
    }

    /**
     * The widest view authority decides: ALL counts over every cluster's databases, SOME over the
     * databases allowed for the user, SELF over every cluster but only the user's own queries.
     */
    @Override
    public <T> T getCounters(UserDetails loggedUser, Function<Collection<QueryCounterDaoDto>, T> mapper) {
        // Branches run ALL, then SOME, then SELF. A user holding only kill authorities, or none,
        // reaches the AccessDeniedException at the end.
        final Collection<String> authorities = Utils.getAuthoritiesFromUserDetails(loggedUser);
        if (authorities.contains(Authorities.VIEW_ALL_QUERIES)) {
            return mapper.apply(queryDao.getCountersByAllowedDbNames(getAllClusterDatabases()));
        } else if (authorities.contains(Authorities.VIEW_SOME_QUERIES)) {
            // Each allowed-map entry (cluster id to database names) becomes one
            // ClusterDatabasesDto. A user with no allowed databases passes an empty set.
            return mapper.apply(queryDao.getCountersByAllowedDbNames(
                    forbiddenUserDbNameService.getAllowedDbNamesByUsername(loggedUser.getUsername()).entrySet().stream()
                            .map(e -> new ClusterDatabasesDto(e.getKey(), e.getValue()))
                            .collect(Collectors.toSet())));
        } else if (authorities.contains(Authorities.VIEW_SELF_QUERIES)) {
            // SELF still passes every cluster's databases; getSelfCounters narrows the rows by the
            // user name instead.
            return mapper.apply(queryDao.getSelfCounters(loggedUser.getUsername(), getAllClusterDatabases()));
        }
        throw new AccessDeniedException(Authorities.ACCESS_IS_DENIED_ERROR);
    }

    @Override
    public QueryDetailsSystemMetricsUIDto getSystemMetrics(UserDetails loggedUser, long queryId) {
        // The label is not used here. The call is made for its rights check and its failure on a
        // missing query.
        getCheckedLabel(loggedUser, queryId);
        return systemMetricsTransformer.transform(queryDao.getClusterMetrics(queryId), isSystemMetricsRefreshNeeded(queryId));
    }

    /**
     * Each segment row gets the spill of its segment: from the spill cache the collector feeds
     * while the query runs, else as stored. The segment rows hold no spill columns, so a sort by
     * one of them is done on the joined rows.
     */
    @Override
    public SegmentSystemMetricsRefreshableUIDto getQuerySegmentSystemMetrics(UserDetails loggedUser, long queryId,
                                                                             SegmentSystemMetricsCriteriaUiDto criteria) {
        final String label = getCheckedLabel(loggedUser, queryId);
        // A cache hit gives every cached segment's spill whatever criteria.getSegmentId() is. Only
        // the stored path narrows the spills to the one segment asked for.
        final Map<Integer, QuerySegmentSpillDto> spills = spillsCacheService.get(label)
                .orElseGet(() -> getStoredSpills(loggedUser, label, queryId, criteria.getSegmentId()));
        // Matches the requested sort column by name against the two spill columns. Any other name,
        // or none, leaves this empty and the sort with the dao.
        final Optional<SystemMetricColumn> spillSortColumn = SEGMENT_SPILL_COLUMNS.stream()
                .filter(column -> column.getName().equals(criteria.getSortColumn()))
                .findFirst();
        // With a spill sort the dao gets a copy of the criteria whose sort column is null, because
        // its rows lack that column. The predicate still wraps the original criteria together with
        // the query id.
        final Collection<SegmentQueryMetricEntity> segmentMetrics = queryDao.listSegmentQueryMetrics(
                spillSortColumn.isPresent() ? criteria.toBuilder().sortColumn(null).build() : criteria,
                segmentQueryMetricPredicateFactory.create(new LoggedUserWrapper<>(loggedUser,
                        new SegmentSystemMetricsCriteriaDto(criteria, queryId))));
        // With a spill sort the transformer joins the spills and then sorts by that column in the
        // requested direction. Otherwise it only joins.
        final List<SegmentSystemMetricsUIDto> result = spillSortColumn
                .map(column -> systemMetricsTransformer.transformSegmentMetricsWithSort(
                        segmentMetrics, spills, column, criteria.getSortDirection()))
                .orElseGet(() -> systemMetricsTransformer.transformSegmentMetrics(segmentMetrics, spills));
        // The flag tells the caller whether these metrics may still change and are worth fetching
        // again.
        return new SegmentSystemMetricsRefreshableUIDto(result, isSystemMetricsRefreshNeeded(queryId));
    }

    @Override
    public SchemaColumnGroupUIDto getSchema(SchemaName schemaName) {
        return schemaProvider.get(schemaName);
    }

    @Override
    public Collection<ShortInfoClusterUIDto> getClusters() {
        // Reduces each cluster that ClusterService returns to its id and name, in the same order.
        return clusterService.get().stream()
                .map(cluster -> new ShortInfoClusterUIDto(cluster.getId(), cluster.getName()))
                .toList();
    }

    /**
     * Whoever may see the query may comment it. A cached copy of the query takes the comment too.
     */
    @Override
    public void createOrUpdateQueryComment(UserDetails loggedUser, long queryId, QueryCommentUIDto commentDto) {
        // Rights come first: a missing query throws before anything is written.
        getCheckedLabel(loggedUser, queryId);
        final QueryCommentEntity entity = new QueryCommentEntity();
        entity.setQueryId(queryId);
        entity.setComment(commentDto.getComment());
        // The store is written before the cache is patched. An uncached query stays uncached.
        queryCommentDao.createOrUpdateQueryComment(entity);
        cacheService.get(queryId).ifPresent(query -> query.setComment(commentDto.getComment()));
    }

    @Override
    public void deleteQueryComment(UserDetails loggedUser, long queryId) {
        // Same order as creation: check the rights, delete the stored comment, then set any cached
        // copy's comment to null.
        getCheckedLabel(loggedUser, queryId);
        queryCommentDao.deleteQueryComment(queryId);
        cacheService.get(queryId).ifPresent(query -> query.setComment(null));
    }

    /**
     * Passes when any one of the user's authorities is in VIEW_QUERY_AUTHORITIES. Unlike
     * getCounters it does not care which one.
     */
    private void checkViewAuthority(UserDetails loggedUser) {
        if (Utils.getAuthoritiesFromUserDetails(loggedUser).stream().noneMatch(Authorities.VIEW_QUERY_AUTHORITIES::contains)) {
            throw new AccessDeniedException(Authorities.ACCESS_IS_DENIED_ERROR);
        }
    }

    /**
     * One ClusterDatabasesDto per cluster. They are collected into a set, so entries that are
     * equal collapse into one.
     */
    private Set<ClusterDatabasesDto> getAllClusterDatabases() {
        return clusterService.get().stream()
                .map(ClusterDatabasesDto::fromClusterDto)
                .collect(Collectors.toSet());
    }

    /**
     * The item may differ from the query, e.g. its label in getCheckedLabel. The cluster id is
     * read off the query's nested cluster.
     */
    private static <T> CheckRightsDto<T> rightsOf(T item, QueryUIDto query) {
        return new CheckRightsDto<>(item, query.getCluster().getId(), query.getUsername(), query.getDatabase());
    }

    /**
     * Checks the view rights on one query and gives its label, which keys the spill cache.
     */
    private String getCheckedLabel(UserDetails loggedUser, long queryId) {
        // Same lookup order as getQueryDetails: cache, then store. A miss here reads
        // queryDao.getQuery, takes the cluster from it directly and never fills the cache. The
        // supplier returns null when neither has the query.
        return getChecked(loggedUser, () -> cacheService.get(queryId)
                .map(query -> rightsOf(query.getLabel(), query))
                .orElseGet(() -> Optional.ofNullable(queryDao.getQuery(queryId))
                        .map(query -> new CheckRightsDto<>(query.getLabel(), query.getCluster(), query.getUsername(), query.getDatabase()))
                        .orElse(null)));
    }

    /**
     * checkRights gives the item only to users who may not see all queries; otherwise the
     * supplier runs here. A query that exists nowhere is an IllegalArgumentException.
     */
    private <T> T getChecked(UserDetails loggedUser, Supplier<CheckRightsDto<T>> supplier) {
        // The allowed map is fetched on every call and given to checkRights with the user and the
        // supplier. When checkRights returns empty, the supplier's item is returned here. A null
        // CheckRightsDto becomes an IllegalArgumentException, so this method never returns null.
        return QueryAuthorityUtils.checkRights(forbiddenUserDbNameService.getAllowedDbNamesByUsername(loggedUser.getUsername()),
                        loggedUser, supplier)
                .orElseGet(() -> Optional.ofNullable(supplier.get())
                        .map(CheckRightsDto::getItem)
                        .orElseThrow(() -> new IllegalArgumentException(QUERY_DOES_NOT_EXIST)));
    }

    /**
     * Every stored spill of the query, or of the one segment asked for, keyed by segment id.
     */
    private Map<Integer, QuerySegmentSpillDto> getStoredSpills(UserDetails loggedUser, String label, long queryId, Integer segmentId) {
        // A null segmentId leaves segId unset, which asks for the spills of every segment of the
        // query.
        final SegmentSpillMetricsCriteriaDto criteria = SegmentSpillMetricsCriteriaDto.builder().queryId(queryId).segId(segmentId).build();
        // The limit is raised to Integer.MAX_VALUE so that paging cannot drop any segment's spill
        // from the map.
        criteria.setLimit(Integer.MAX_VALUE);
        // Collectors.toMap throws IllegalStateException when two rows share a segment id, so there
        // must be at most one spill row per segment.
        return queryDao.listSegmentSpillMetrics(criteria, segmentSpillPredicateFactory.create(new LoggedUserWrapper<>(loggedUser, criteria)))
                .stream()
                .map(spill -> queryMapper.toQuerySegmentSpillDTO(label, spill))
                .collect(Collectors.toMap(QuerySegmentSpillDto::getSegId, Function.identity()));
    }

    /**
     * Metrics keep arriving until bucketRange intervals after the finish, e.g. 60 × 15 s.
     */
    private boolean isSystemMetricsRefreshNeeded(long queryId) {
        // A cached query whose finish time is null maps to an empty Optional, so the store is
        // asked then too. finishAt is null only when neither source has one.
        final Timestamp finishAt = cacheService.get(queryId)
                .map(QueryUIDto::getFinishAt)
                .or(() -> queryDao.getFinishAtByQueryId(queryId))
                .orElse(null);
        // For example, bucketRange 4 and interval 30 give a window of 120, in the units of the
        // properties.
        return Utils.isSystemMetricsRefreshNeeded(finishAt,
                systemMetricsProperties.getBucketRange() * systemMetricsProperties.getInterval());
    }

    /**
     * Kill-all allows any query, kill-self the user's own, kill-some those in a database allowed
     * for the user on that cluster.
     */
    private boolean mayKill(UserDetails loggedUser, String username, int clusterId, String database) {
        // && binds tighter than ||, so these are three alternatives. A user holding only
        // KILL_SELF_QUERIES may kill exactly the queries whose user name equals theirs. The
        // allowed-database lookup runs only when KILL_SOME_QUERIES is held, and an unknown cluster
        // id gives the empty set and so false.
        final List<String> authorities = Utils.getAuthoritiesFromUserDetails(loggedUser);
        return authorities.contains(Authorities.KILL_ALL_QUERIES) ||
                loggedUser.getUsername().equals(username) && authorities.contains(Authorities.KILL_SELF_QUERIES) ||
                authorities.contains(Authorities.KILL_SOME_QUERIES) &&
                        forbiddenUserDbNameService.getAllowedDbNamesByUsername(loggedUser.getUsername())
                                .getOrDefault(clusterId, Collections.emptySet()).contains(database);
    }
}
