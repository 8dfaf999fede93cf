/*
 * Builds a deferred predicate provider for user searches from a criteria object. Each non-null
 * criterion adds one condition to a list that the provider returns. Unlike the LDAP group factory,
 * string values are not checked for blank text, so an empty string still adds a condition.
 */
package io.arenadata.adcc.ui.domains.user.factory;

import io.arenadata.adcc.common.util.SqlLikePatternUtil;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.common.utils.CriteriaPredicateFactoryUtils;
import io.arenadata.adcc.ui.domains.user.dao.entity.UserEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.UserCriteriaDto;

import jakarta.persistence.criteria.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class UserPredicateFactory implements CriteriaPredicateFactory<UserCriteriaDto, UserEntity> {

    @Override
    public PredicateProvider<UserEntity> create(final UserCriteriaDto criteriaDto) {
        return (criteriaBuilder, root) -> {
            List<Predicate> predicates = new ArrayList<>();

            // The column is lower-cased and matched against the pattern from SqlLikePatternUtil,
            // with backslash as the escape character. This code does not lower-case the input
            // itself, so the match is case-insensitive only if that pattern is lower-case.
            Optional.ofNullable(criteriaDto.getUsername())
                    .ifPresent(value -> predicates.add(criteriaBuilder.like(criteriaBuilder.lower(root.get("username")), SqlLikePatternUtil.toLikePattern(value), '\\')));

            // The time condition arrives as an Optional, so only a present result is added.
            CriteriaPredicateFactoryUtils.getTimePredicate(criteriaBuilder, root.get("statusChangeDate"), criteriaDto.getStatusChangeDateRange())
                    .ifPresent(predicates::add);

            // Status and role id are exact-equality filters, skipped only when null.
            Optional.ofNullable(criteriaDto.getStatus())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("status"), value)));

            Optional.ofNullable(criteriaDto.getRoleId())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("roleId"), value)));

            return predicates;
        };
    }
}
