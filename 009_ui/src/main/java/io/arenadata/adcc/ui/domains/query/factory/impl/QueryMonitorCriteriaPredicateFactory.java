/*
 * Builds the search filters for currently active queries. The returned provider gathers a default
 * status filter, the shared filters of QueryPredicateFactory and the cluster filters for the
 * logged-in user into one predicate list. Unlike the history factory it adds no time range and no
 * schema/relation subquery. The user and criteria DTO are captured when create runs and reused on
 * each call of the provider.
 */
package io.arenadata.adcc.ui.domains.query.factory.impl;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.domains.cluster.factory.ClusterPredicateFactory;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntityWithMetrics;
import io.arenadata.adcc.ui.domains.query.factory.QueryPredicateFactory;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryMonitorCriteriaDto;
import io.arenadata.adcc.ui.domains.user.factory.dto.LoggedUserWrapper;

import jakarta.persistence.criteria.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

@Component
public class QueryMonitorCriteriaPredicateFactory
        implements CriteriaPredicateFactory<LoggedUserWrapper<QueryMonitorCriteriaDto>, QueryEntityWithMetrics> {
    /**
     * Names of the QueryStatus.ACTIVE constants, built once at class load into an unmodifiable
     * list.
     */
    private static final Collection<String> ACTIVE_STATUSES =
            QueryStatus.ACTIVE.stream().map(Enum::name).collect(Collectors.toUnmodifiableList());
    private final ClusterPredicateFactory clusterPredicateFactory;
    private final QueryPredicateFactory queryPredicateFactory;

    public QueryMonitorCriteriaPredicateFactory(final ClusterPredicateFactory clusterPredicateFactory,
                                                final QueryPredicateFactory queryPredicateFactory) {
        this.clusterPredicateFactory = clusterPredicateFactory;
        this.queryPredicateFactory = queryPredicateFactory;
    }

    @Override
    public PredicateProvider<QueryEntityWithMetrics> create(
            final LoggedUserWrapper<QueryMonitorCriteriaDto> input) {
        UserDetails loggedUser = input.getLoggedUser();
        QueryMonitorCriteriaDto criteriaDto = input.getItem();
        return (criteriaBuilder, root) -> {
            final List<Predicate> predicates = new ArrayList<>();

            // default statuses
            if (criteriaDto.getStatuses() == null || criteriaDto.getStatuses().isEmpty()) {
                // Used only for a null or empty status list, so an unfiltered monitor view still
                // shows just active statuses; a non-empty list is handled by the query predicate
                // factory.
                predicates.add(root.get("status").in(ACTIVE_STATUSES));
            }

            predicates.addAll(queryPredicateFactory.create(criteriaBuilder, root, criteriaDto));
            // clusters
            predicates.addAll(clusterPredicateFactory.create(loggedUser, criteriaBuilder, root, criteriaDto.getClusters()));

            return predicates;
        };
    }
}
