/*
 * Reads transactions and their metrics for the UI. List lookups for transactions and segment
 * metrics pass caller-built predicate providers to the shared criteria executor. Single-row
 * lookups go through the EntityManager, either by primary key or by a JPQL or named query. The
 * status counters build one grouped criteria query restricted by cluster and database pairs, by
 * the requested statuses and optionally by user. Every requested status absent from the database
 * result is then filled in with zero.
 */
package io.arenadata.adcc.ui.domains.transaction.dao.impl;

import io.arenadata.adcc.common.enums.dao.TransactionStatus;
import io.arenadata.adcc.querydb.search.CriteriaSearchExecutor;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.common.utils.Transformers;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDatabasesDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsCriteriaUiDto;
import io.arenadata.adcc.ui.domains.transaction.dao.TransactionDao;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.ClusterTransactionMetricEntity;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.SegmentTransactionMetricEntity;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.TransactionEntity;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.TransactionEntityWithMetrics;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionIdCriteriaDto;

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
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class TransactionDaoImpl implements TransactionDao {
    private static final String COUNT_PARAM_NAME = "count";

    private final CriteriaSearchExecutor searchExecutor;

    private final EntityManager entityManager;

    @Override
    public Collection<TransactionEntityWithMetrics> getTransactions(TableCriteriaDto tableCriteriaDto,
                                                                    PredicateProvider<TransactionEntityWithMetrics> predicateProvider) {
        // Uses the executor overload without a limit argument; paging and ordering come from the
        // table criteria.
        return searchExecutor.execute(Transformers.criteriaDto(TransactionEntityWithMetrics.class, predicateProvider, tableCriteriaDto));
    }

    @Override
    public TransactionEntity getTransaction(long transactionId) {
        // The JPA find returns null when no transaction has this id, so callers must handle null.
        return entityManager.find(TransactionEntity.class, transactionId);
    }

    @Override
    public Collection<SegmentTransactionMetricEntity> listSegmentMetrics(SegmentSystemMetricsCriteriaUiDto tableCriteriaDto,
                                                                         PredicateProvider<SegmentTransactionMetricEntity> predicateProvider) {
        return searchExecutor.execute(Transformers.segmentSystemMetricsCriteriaDto(SegmentTransactionMetricEntity.class, predicateProvider, tableCriteriaDto));
    }

    @Override
    public ClusterTransactionMetricEntity getClusterMetrics(long id) {
        try {
            return entityManager.find(ClusterTransactionMetricEntity.class, id);
        } catch (NoResultException e) {
            return null;
        }
    }

    @Override
    public TransactionEntity get(TransactionIdCriteriaDto criteriaDto) {
        try {
            TypedQuery<TransactionEntity> query = entityManager.createQuery("select e from TransactionEntity e " +
                    "where e.lxid =:lxid and e.backendId = :backendId " +
                    "and e.cluster = :cluster and e.tmId = :tmId", TransactionEntity.class);
            query.setParameter("lxid", criteriaDto.getLxId());
            query.setParameter("backendId", criteriaDto.getBackendId());
            query.setParameter("cluster", criteriaDto.getClusterId());
            query.setParameter("tmId", criteriaDto.getTmId());

            return query.getSingleResult();
        } catch (NoResultException e) {
            throw new IllegalArgumentException("Transaction isn't exist");
        }
    }

    @Override
    public Map<TransactionStatus, Integer> getSelfCountersByStatus(String username,
                                                                   Set<ClusterDatabasesDto> clusterDatabases,
                                                                   Set<TransactionStatus> statuses) {
        return getTransactionCounters(username, clusterDatabases, statuses);
    }

    @Override
    public Map<TransactionStatus, Integer> getTransactionCountersByAllowedDbNamesAndStatuses(final Set<ClusterDatabasesDto> clusterDatabases,
                                                                                             Set<TransactionStatus> statuses) {
        // A null username makes buildPredicate skip the user condition, so all users' transactions
        // are counted.
        return getTransactionCounters(null, clusterDatabases, statuses);
    }

    /**
     * Works in two steps: it builds a grouped count query, and then getTransactionStatuses turns
     * the returned tuples into a map keyed by status.
     */
    private Map<TransactionStatus, Integer> getTransactionCounters(String username,
                                                                   Set<ClusterDatabasesDto> clusterDatabases,
                                                                   Set<TransactionStatus> statuses) {
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<Tuple> criteria = criteriaBuilder.createQuery(Tuple.class);
        Root<TransactionEntity> root = criteria.from(TransactionEntity.class);

        // The aliases "status" and "count" are the names getTransactionStatuses reads back from
        // each tuple, so they must stay in step.
        criteria.multiselect(
                root.get("status").alias("status"),
                criteriaBuilder.count(root).alias("count"));

        // Grouping by status yields one tuple per distinct status, so the later toMap never sees
        // duplicate keys.
        criteria.groupBy(root.get("status"));

        List<Predicate> clusterDatabasesPredicates = getClusterDatabasesPredicate(root, criteriaBuilder, clusterDatabases);
        // If no cluster has any database listed, there is nothing to allow and the database is not
        // queried. For example, statuses {A, B} return {A=0, B=0}. Because statuses is a Set,
        // toMap cannot meet duplicates here.
        if (clusterDatabasesPredicates.isEmpty()) {
            return statuses.stream().collect(Collectors.toMap(Function.identity(), v -> 0));
        }

        Predicate predicate = buildPredicate(root, criteriaBuilder, clusterDatabasesPredicates, statuses, username);
        criteria.where(predicate);

        TypedQuery<Tuple> query = entityManager.createQuery(criteria);

        return getTransactionStatuses(statuses, query);
    }

    /**
     * Combines the conditions as an AND of three parts: an OR over the per-cluster predicates, a
     * status IN over enum names, and an optional username equality. The status column is compared
     * as strings, which is why enum names are used.
     */
    private Predicate buildPredicate(Root<TransactionEntity> root,
                                     CriteriaBuilder cb,
                                     List<Predicate> clusterDatabasesPredicate,
                                     Set<TransactionStatus> statuses,
                                     String username) {
        List<Predicate> predicates = new ArrayList<>();

        //cluster databases
        predicates.add(cb.or(clusterDatabasesPredicate.toArray(new Predicate[0])));

        //statuses
        predicates.add(root.get("status").in(statuses.stream().map(Enum::name).toList()));

        //user
        if (Objects.nonNull(username)) {
            predicates.add(cb.equal(root.get("username"), username));
        }

        return cb.and(predicates.toArray(new Predicate[0]));
    }

    private Map<TransactionStatus, Integer> getTransactionStatuses(Set<TransactionStatus> statuses,
                                                                   TypedQuery<Tuple> dbQuery) {
        // Each status string is mapped back with TransactionStatus.valueOf, which throws
        // IllegalArgumentException for a string that is not a constant. The Long count is narrowed
        // with intValue.
        List<Tuple> dbResult = dbQuery.getResultList();

        Map<TransactionStatus, Integer> result = dbResult.stream()
                .collect(Collectors.toMap(tuple -> TransactionStatus.valueOf(tuple.get("status", String.class)),
                        tuple -> tuple.get("count", Long.class).intValue()));

        // Makes every requested status present in the result. For example, if three statuses are
        // requested and the database returns one group {X=7}, the result holds X=7 and zero for
        // the other two.
        statuses.stream()
                .filter(status -> !result.containsKey(status))
                .forEach(status -> result.put(status, 0));
        return result;
    }

    @Override
    public Optional<Timestamp> getEndTimeByTransactionId(long transactionId) {
        try {
            return Optional.ofNullable(entityManager.createNamedQuery("TransactionEntity.getEndTimeByTransactionId", Timestamp.class)
                    .setParameter("transactionId", transactionId)
                    .setMaxResults(1)
                    .getSingleResult())
                    .or(Optional::empty);
        } catch (NoResultException e) {
            throw new IllegalArgumentException("transaction isn't exist");
        }
    }

    /**
     * Builds one predicate per cluster: cluster equals its id AND database IN its databases.
     * Clusters with an empty database set are dropped. For example, {1:[a,b], 2:[]} gives only
     * "cluster=1 and database in (a,b)".
     */
    private List<Predicate> getClusterDatabasesPredicate(Root<TransactionEntity> root,
                                                         CriteriaBuilder cb,
                                                         Set<ClusterDatabasesDto> clusterDatabasesSet) {
        return clusterDatabasesSet.stream()
                .filter(cluster -> !cluster.getDatabases().isEmpty())
                .map(cluster -> {
                    Predicate clusterPredicate = cb.equal(root.get("cluster"), cluster.getId());
                    CriteriaBuilder.In<String> databasePredicate = cb.in(root.get("database"));
                    cluster.getDatabases().forEach(databasePredicate::value);
                    return cb.and(clusterPredicate, databasePredicate);
                })
                .toList();
    }
}
