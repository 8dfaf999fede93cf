/*
 * Reads query-monitoring data through JPA for the UI. List methods pass the caller's criteria and
 * predicate provider to a Transformers helper and run the result with CriteriaSearchExecutor,
 * while single-row lookups use the EntityManager directly through find, JPQL or named queries.
 * Every public method runs its work inside executeWithExceptionHandling, inherited from
 * DatabaseUnavailableExceptionHandler and tagged with the "Query" database name. Both counter
 * methods share getCounters, which builds a tuple query over QueryEntity from
 * getClusterDatabasesPredicate and buildPredicate. The only state is the two injected
 * collaborators.
 */
package io.arenadata.adcc.ui.domains.query.dao.impl;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.common.exception.NotAllowedMissingPredicatesException;
import io.arenadata.adcc.querydb.search.CriteriaSearchExecutor;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.dao.DatabaseUnavailableExceptionHandler;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.common.utils.Transformers;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterQueryMetricEntity;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDatabasesDto;
import io.arenadata.adcc.ui.domains.query.dao.QueryDao;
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

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;
import jakarta.persistence.Tuple;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
public class QueryDaoImpl implements QueryDao, DatabaseUnavailableExceptionHandler {

    /**
     * Name handed to executeWithExceptionHandling on every call so the handler knows which store
     * the work targets.
     */
    private static final String QUERY_DATABASE_NAME = "Query";
    private final CriteriaSearchExecutor searchExecutor;
    private final EntityManager entityManager;

    /**
     * Transformers.queriesCriteriaDto joins the entity class, the provider's predicates and the
     * table criteria into one search request; getHistoryQueries below does the same against
     * QueryHistoryEntityWithMetrics.
     */
    @Override
    public Collection<QueryEntityWithMetrics> getQueries(final TableCriteriaDto tableCriteriaDto,
                                                         final PredicateProvider<QueryEntityWithMetrics> predicateProvider) {
        return executeWithExceptionHandling(
                () -> searchExecutor.execute(
                        Transformers.queriesCriteriaDto(QueryEntityWithMetrics.class, predicateProvider, tableCriteriaDto)
                ),
                QUERY_DATABASE_NAME
        );
    }

    @Override
    public Collection<QueryHistoryEntityWithMetrics> getHistoryQueries(final TableCriteriaDto tableCriteriaDto,
                                                         final PredicateProvider<QueryHistoryEntityWithMetrics> predicateProvider) {
        return executeWithExceptionHandling(
                () -> searchExecutor.execute(
                        Transformers.queriesCriteriaDto(QueryHistoryEntityWithMetrics.class, predicateProvider, tableCriteriaDto)
                ),
                QUERY_DATABASE_NAME
        );
    }

    @Override
    public QueryEntity getQuery(final long id) {
        // Primary-key lookup; under the JPA contract find returns null when no QueryEntity has
        // this id.
        return executeWithExceptionHandling(() -> entityManager.find(QueryEntity.class, id), QUERY_DATABASE_NAME);
    }

    /**
     * Counts QueryEntityWithMetrics rows with a criteria query built here, not through
     * searchExecutor, so only the provider's predicates apply and no table criteria are used.
     */
    @Override
    public Long getCount(PredicateProvider<QueryEntityWithMetrics> predicateProvider) {
        return executeWithExceptionHandling(
                () -> {
                    CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
                    CriteriaQuery<Long> criteria = criteriaBuilder.createQuery(Long.class);
                    Root<QueryEntityWithMetrics> root = criteria.from(QueryEntityWithMetrics.class);

                    criteria.select(criteriaBuilder.count(root));

                    try {
                        // A null provider leaves the query without a where clause, so every row is
                        // counted; otherwise where(Predicate...) joins all returned predicates
                        // with AND.
                        Optional.ofNullable(predicateProvider)
                                .map(factory ->
                                            factory.getPredicates(criteriaBuilder, root)
                                                    .toArray(new Predicate[0])
                                )
                                .ifPresent(criteria::where);
                        return entityManager.createQuery(criteria).getSingleResult();
                    } catch (NotAllowedMissingPredicatesException e) {
                        // When the provider refuses to run without required predicates, the count
                        // is reported as 0 rather than counting the whole table.
                        log.trace("Predicates is missing for [QueryDao.getCount] query");
                        return 0L;
                    }
                },
                QUERY_DATABASE_NAME
        );
    }

    @Override
    public QueryDetailsEntity getQueryDetails(final long id) {
        return executeWithExceptionHandling(() -> entityManager.find(QueryDetailsEntity.class, id), QUERY_DATABASE_NAME);
    }

    /**
     * Counts running and queued queries of one user, limited to the given clusters and databases.
     */
    @Override
    public Collection<QueryCounterDaoDto> getSelfCounters(String username, Set<ClusterDatabasesDto> clusterDatabases) {
        return getCounters(username, clusterDatabases);
    }

    @Override
    public Collection<QueryCounterDaoDto> getCountersByAllowedDbNames(Set<ClusterDatabasesDto> clusterDatabases) {
        // Passing null as username makes buildPredicate skip the username filter, so queries of
        // all users are counted.
        return getCounters(null, clusterDatabases);
    }

    @Override
    public Collection<SegmentQueryMetricEntity> listSegmentQueryMetrics(final SegmentSystemMetricsCriteriaUiDto tableCriteriaDto,
                                                                        final PredicateProvider<SegmentQueryMetricEntity> predicateProvider) {
        // Segment query metrics use the segment-specific transformer; listSegmentSpillMetrics
        // below uses the generic criteriaDto one.
        return executeWithExceptionHandling(
                () -> searchExecutor.execute(
                        Transformers.segmentSystemMetricsCriteriaDto(SegmentQueryMetricEntity.class, predicateProvider, tableCriteriaDto)
                ),
                QUERY_DATABASE_NAME
        );
    }

    @Override
    public Collection<SegmentSpillMetricEntity> listSegmentSpillMetrics(final SegmentSpillMetricsCriteriaDto tableCriteriaDto,
                                                                        final PredicateProvider<SegmentSpillMetricEntity> predicateProvider) {
        return executeWithExceptionHandling(
                () -> searchExecutor.execute(
                        Transformers.criteriaDto(SegmentSpillMetricEntity.class, predicateProvider, tableCriteriaDto)
                ),
                QUERY_DATABASE_NAME
        );
    }

    @Override
    public ClusterQueryMetricEntity getClusterMetrics(long id) {
        return executeWithExceptionHandling(
                () -> {
                    // find itself returns null for a missing id, and a NoResultException is also
                    // mapped to null, so callers test for null to detect absence.
                    try {
                        return entityManager.find(ClusterQueryMetricEntity.class, id);
                    } catch (NoResultException e) {
                        return null;
                    }
                },
                QUERY_DATABASE_NAME
        );
    }

    @Override
    public Collection<NodeEntity> getQueryNodes(long id) {
        return executeWithExceptionHandling(
                () -> {
                    // Returns the nodes of one query, leaving out rows whose relation column is
                    // the empty string.
                    TypedQuery<NodeEntity> query = entityManager.createQuery("SELECT e FROM NodeEntity e WHERE e.queryId = :queryid and e.relation <> ''", NodeEntity.class);
                    query.setParameter("queryid", id);
                    return query.getResultList();
                },
                QUERY_DATABASE_NAME
        );
    }

    @Override
    public Optional<Long> getLastIdBySession(int clusterId, int sessionId) {
        return executeWithExceptionHandling(
                () -> {
                    try {
                        // setMaxResults(1) keeps only the first row the named query yields, so
                        // getSingleResult does not fail when several rows match; no row gives
                        // Optional.empty.
                        return Optional.of(entityManager.createNamedQuery("QueryEntity.getIdBySession", Long.class)
                                .setParameter("clusterId", clusterId)
                                .setParameter("sessionId", sessionId)
                                .setMaxResults(1)
                                .getSingleResult());
                    } catch (NoResultException e) {
                        return Optional.empty();
                    }
                },
                QUERY_DATABASE_NAME
        );
    }

    @Override
    public Optional<Timestamp> getFinishAtByQueryId(long queryId) {
        return executeWithExceptionHandling(
                () -> {
                    try {
                        // A matching row with a null finish time gives Optional.empty, while no
                        // row at all is treated as an unknown query id and raises
                        // IllegalArgumentException from inside the wrapped lambda.
                        return Optional.ofNullable(entityManager.createNamedQuery("QueryEntity.getFinishAtByQueryId", Timestamp.class)
                                .setParameter("queryId", queryId)
                                .setMaxResults(1)
                                .getSingleResult()
                        ).or(Optional::empty);
                    } catch (NoResultException e) {
                        throw new IllegalArgumentException("query isn't exist");
                    }
                },
                QUERY_DATABASE_NAME
        );
    }

    /**
     * Builds a label-and-status tuple query over QueryEntity. It returns an empty list without
     * touching the database when no cluster contributes a database filter, for example when the
     * set is empty or every cluster has an empty database collection.
     */
    private Collection<QueryCounterDaoDto> getCounters(String username, Set<ClusterDatabasesDto> clusterDatabases) {
        return executeWithExceptionHandling(
                () -> {
                    CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
                    CriteriaQuery<Tuple> criteria = criteriaBuilder.createQuery(Tuple.class);
                    Root<QueryEntity> root = criteria.from(QueryEntity.class);
                    // Select only the necessary fields
                    criteria.multiselect(
                            root.get("label").alias("label"),
                            root.get("status").alias("status")
                    );

                    // Example: clusters {1: [a, b], 2: []} yield one predicate, cluster = 1 AND
                    // database IN (a, b); cluster 2 is dropped.
                    List<Predicate> clusterDatabasesPredicates = getClusterDatabasesPredicate(root, criteriaBuilder, clusterDatabases);
                    // Without this early return, cb.or over zero predicates would leave the
                    // database restriction with nothing to match.
                    if (clusterDatabasesPredicates.isEmpty()) {
                        return Collections.emptyList();
                    }

                    Predicate predicate = buildPredicate(root, criteriaBuilder, clusterDatabasesPredicates, username);
                    criteria.where(predicate);

                    TypedQuery<Tuple> query2 = entityManager.createQuery(criteria);
                    List<Tuple> results = query2.getResultList();

                    // Transform the result into a List of QueryCounterDaoDto
                    return results.stream()
                            .map(tuple -> new QueryCounterDaoDto(
                                    tuple.get("label", String.class),
                                    QueryStatus.valueOf(tuple.get("status", String.class))
                            ))
                            .toList();
                },
                QUERY_DATABASE_NAME
        );
    }

    /**
     * Combines three parts with AND: any one of the cluster/database pairs (joined with OR),
     * status RUNNING or QUEUED, and, only when username is non-null, an exact username match.
     */
    private Predicate buildPredicate(Root<QueryEntity> root, CriteriaBuilder cb, List<Predicate> clusterDatabasesPredicate, String username) {
        List<Predicate> predicates = new ArrayList<>();
        predicates.add(cb.or(clusterDatabasesPredicate.toArray(new Predicate[0])));
        // Status is compared against enum names as strings, which matches how getCounters reads
        // the column back.
        predicates.add(root.get("status").in(List.of(QueryStatus.RUNNING.name(), QueryStatus.QUEUED.name())));

        if (Objects.nonNull(username)) {
            predicates.add(cb.equal(root.get("username"), username));
        }

        return cb.and(predicates.toArray(new Predicate[0]));
    }

    /**
     * One predicate per cluster that has at least one database. The set and each cluster's
     * database collection must be non-null, since both are dereferenced directly.
     */
    private List<Predicate> getClusterDatabasesPredicate(Root<QueryEntity> root, CriteriaBuilder cb, Set<ClusterDatabasesDto> clusterDatabasesSet) {
        return clusterDatabasesSet.stream()
                .filter(cluster -> !cluster.getDatabases().isEmpty())
                .map(cluster -> {
                    Predicate clusterPredicate = cb.equal(root.get("cluster"), cluster.getId());
                    // The IN list is filled one database name at a time from the cluster's
                    // collection.
                    CriteriaBuilder.In<String> databasePredicate = cb.in(root.get("database"));
                    cluster.getDatabases().forEach(databasePredicate::value);
                    return cb.and(clusterPredicate, databasePredicate);
                })
                .toList();
    }

    public QueryDaoImpl(final CriteriaSearchExecutor searchExecutor, final EntityManager entityManager) {
        this.searchExecutor = searchExecutor;
        this.entityManager = entityManager;
    }
}
