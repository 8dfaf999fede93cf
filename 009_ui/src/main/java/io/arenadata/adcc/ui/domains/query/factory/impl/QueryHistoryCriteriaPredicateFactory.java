/*
 * Builds the search filters for finished-query history. The returned provider, given a
 * CriteriaBuilder and root, collects a default status filter, the shared filters of
 * QueryPredicateFactory, the cluster filters for the logged-in user, a finishAt range and an
 * optional EXISTS subquery over NodeEntity rows into one list. The user and criteria DTO are read
 * once in create and captured by the lambda, so every later call of the provider uses the same
 * values. getRelationCondition supplies the correlated conditions of that subquery.
 */
package io.arenadata.adcc.ui.domains.query.factory.impl;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.common.utils.CriteriaPredicateFactoryUtils;
import io.arenadata.adcc.ui.domains.cluster.factory.ClusterPredicateFactory;
import io.arenadata.adcc.ui.domains.query.dao.entity.NodeEntity;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryHistoryEntityWithMetrics;
import io.arenadata.adcc.ui.domains.query.factory.QueryPredicateFactory;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryHistoryCriteriaDto;
import io.arenadata.adcc.ui.domains.user.factory.dto.LoggedUserWrapper;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.persistence.criteria.Subquery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

@Component
public class QueryHistoryCriteriaPredicateFactory
        implements CriteriaPredicateFactory<LoggedUserWrapper<QueryHistoryCriteriaDto>, QueryHistoryEntityWithMetrics> {
    /**
     * Names of the QueryStatus.FINISHED constants, built once into an unmodifiable list and used
     * as the status filter when the caller gives no statuses.
     */
    private static final Collection<String> FINISH_STATUSES =
            QueryStatus.FINISHED.stream().map(Enum::name).collect(Collectors.toUnmodifiableList());
    private final ClusterPredicateFactory clusterPredicateFactory;
    private final QueryPredicateFactory queryPredicateFactory;

    public QueryHistoryCriteriaPredicateFactory(final ClusterPredicateFactory clusterPredicateFactory,
                                                final QueryPredicateFactory queryPredicateFactory) {
        this.clusterPredicateFactory = clusterPredicateFactory;
        this.queryPredicateFactory = queryPredicateFactory;
    }

    @Override
    public PredicateProvider<QueryHistoryEntityWithMetrics> create(final LoggedUserWrapper<QueryHistoryCriteriaDto> input) {
        UserDetails loggedUser = input.getLoggedUser();
        QueryHistoryCriteriaDto criteriaDto = input.getItem();
        return ((criteriaBuilder, root) -> {
            final List<Predicate> predicates = new ArrayList<>();
            // default statuses
            if (criteriaDto.getStatuses() == null || criteriaDto.getStatuses().isEmpty()) {
                // Applied only for a null or empty status list; QueryPredicateFactoryImpl filters
                // a non-empty list itself, so the two status filters do not overlap.
                predicates.add(root.get("status").in(FINISH_STATUSES));
            }

            predicates.addAll(queryPredicateFactory.create(criteriaBuilder, root, criteriaDto));
            // clusters
            predicates.addAll(clusterPredicateFactory.create(loggedUser, criteriaBuilder, root, criteriaDto.getClusters()));
            // The finishAt range is added only when the helper returns a predicate for it.
            CriteriaPredicateFactoryUtils.getTimePredicate(
                    criteriaBuilder, root.get("finishAt"), criteriaDto.getFinishAtRange()).ifPresent(predicates::add);

            // The node subquery is built only when a schema or relation is given; with both null
            // no EXISTS test is added.
            if (criteriaDto.getSchema() != null || criteriaDto.getRelation() != null) {
                CriteriaQuery<QueryHistoryEntityWithMetrics> query =
                        criteriaBuilder.createQuery(QueryHistoryEntityWithMetrics.class);
                Subquery<NodeEntity> nodeSubQuery = query.subquery(NodeEntity.class);
                Root<NodeEntity> nodeRootSubQuery = nodeSubQuery.from(NodeEntity.class);
                nodeSubQuery.select(nodeRootSubQuery)
                        .where(criteriaBuilder.and(getRelationCondition(
                                criteriaDto, criteriaBuilder, root, nodeRootSubQuery)));
                // EXISTS holds when at least one NodeEntity row has the same queryId and matches
                // each given value; e.g. schema 'sales' with relation null keeps queries having a
                // node row whose schema is 'sales', whatever its relation.
                predicates.add(criteriaBuilder.exists(nodeSubQuery));
            }

            return predicates;
        });
    }

    /**
     * Returns the subquery conditions: the queryId correlation to the outer root always comes
     * first, then an equality on schema and on relation for each non-null value, all joined by
     * and() at the call site.
     */
    private Predicate[] getRelationCondition(QueryHistoryCriteriaDto criteriaDto,
                                             CriteriaBuilder criteriaBuilder,
                                             Root<QueryHistoryEntityWithMetrics> root,
                                             Root<NodeEntity> rootSubQuery) {
        ArrayList<Predicate> predicates = new ArrayList<>();

        predicates.add(criteriaBuilder.equal(rootSubQuery.get("queryId"), root.get("queryId")));
        if (criteriaDto.getSchema() != null) {
            predicates.add(criteriaBuilder.equal(rootSubQuery.get("schema"), criteriaDto.getSchema()));
        }
        if (criteriaDto.getRelation() != null) {
            predicates.add(criteriaBuilder.equal(rootSubQuery.get("relation"), criteriaDto.getRelation()));
        }
        return predicates.toArray(new Predicate[0]);
    }
}
