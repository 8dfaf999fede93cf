/*
 * Builds the JPA criteria predicates for query group searches. It combines the logged-in user's
 * cluster restrictions with an activity window on lastSubmitted and with optional sqlId and
 * query-text filters. The result is a lambda, so the criteria builder is not touched until the
 * caller invokes the provider with a builder and a root.
 */
package io.arenadata.adcc.ui.domains.querygroup.factory;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.common.util.SqlLikePatternUtil;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.domains.cluster.factory.ClusterPredicateFactory;
import io.arenadata.adcc.ui.domains.querygroup.dao.entity.QueryGroupEntity;
import io.arenadata.adcc.ui.domains.querygroup.rest.dto.QueryGroupCriteriaDto;
import io.arenadata.adcc.ui.domains.user.factory.dto.LoggedUserWrapper;

import jakarta.persistence.criteria.Predicate;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class QueryGroupCriteriaPredicateFactory {

    private final ClusterPredicateFactory clusterPredicateFactory;

    public PredicateProvider<QueryGroupEntity> create(LoggedUserWrapper<QueryGroupCriteriaDto> input, int activityThreshold, boolean isActiveGroup) {
        // The cutoff is computed inside the lambda, so it uses the clock at the moment the
        // provider runs, not the moment create was called.
        return (criteriaBuilder, root) -> {
            List<Predicate> predicates = new ArrayList<>();
            UserDetails loggedUser = input.getLoggedUser();
            QueryGroupCriteriaDto criteriaDto = input.getItem();
            predicates.addAll(clusterPredicateFactory.create(loggedUser, criteriaBuilder, root,
                    criteriaDto.getClusters()));
            // Both branches share one cutoff of now minus activityThreshold minutes, so the active
            // and inactive sets never overlap. With a threshold of 15 and a current time of 12:00,
            // a group last submitted at 11:50 is active and one submitted at 11:40 is inactive.
            if (isActiveGroup) {
                predicates.add(criteriaBuilder.greaterThanOrEqualTo(root.get("lastSubmitted"), Timestamp.valueOf(LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK).minusMinutes(activityThreshold))));
            } else {
                predicates.add(criteriaBuilder.lessThan(root.get("lastSubmitted"), Timestamp.valueOf(LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK).minusMinutes(activityThreshold))));
            }
            // A null sqlId or a null text filter adds no predicate, so only the cluster and
            // activity conditions remain.
            if (criteriaDto.getSqlId() != null) {
                predicates.add(criteriaBuilder.equal(root.get("sqlId"), criteriaDto.getSqlId()));
            }
            // Only the column side is lowered here. Backslash is declared as the LIKE escape
            // character, and the pattern from SqlLikePatternUtil is read with that escape.
            if (criteriaDto.getQueryTextFilter() != null) {
                predicates.add(criteriaBuilder.like(criteriaBuilder.lower(root.get("queryText")), SqlLikePatternUtil.toLikePattern(criteriaDto.getQueryTextFilter()), '\\'));
            }
            return predicates;
        };
    }
}
