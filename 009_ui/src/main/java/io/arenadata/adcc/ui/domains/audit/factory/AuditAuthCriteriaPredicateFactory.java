/*
 * Builds the search filter for authentication audit records from the criteria DTO. The returned
 * provider defers all work until it is called with a criteria builder and a root, and then adds
 * one predicate for each criterion that is set. Time filtering is handed to a shared helper that
 * may add nothing. Enum criteria are matched against the constant's name, because the entity
 * columns hold strings.
 */
package io.arenadata.adcc.ui.domains.audit.factory;

import static io.arenadata.adcc.ui.common.utils.CriteriaPredicateFactoryUtils.getILikePredicate;
import static io.arenadata.adcc.ui.common.utils.CriteriaPredicateFactoryUtils.getTimePredicate;
import static java.util.function.Predicate.not;

import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.domains.audit.dao.entity.AuditAuthEntity;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditAuthCriteriaDto;

import jakarta.persistence.criteria.Predicate;

import java.util.ArrayList;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class AuditAuthCriteriaPredicateFactory
    implements CriteriaPredicateFactory<AuditAuthCriteriaDto, AuditAuthEntity> {

    @Override
    public PredicateProvider<AuditAuthEntity> create(final AuditAuthCriteriaDto criteriaDto) {
        // The DTO is read only when this lambda runs, not when create is called. The predicates
        // are returned as a list, and the caller decides how to combine them.
        return (criteriaBuilder, root) -> {
            final var predicates = new ArrayList<Predicate>();

            // An empty username is skipped. Host has no such filter, so an empty host string still
            // adds a case-insensitive like predicate.
            Optional.ofNullable(criteriaDto.getUsername())
                    .filter(not(String::isEmpty))
                    .ifPresent(value -> predicates.add(getILikePredicate(criteriaBuilder, root.get("username"), value)));

            // The helper returns an Optional, so a missing or unusable time range adds no
            // predicate.
            getTimePredicate(criteriaBuilder, root.get("time"), criteriaDto.getCreationTimeRange())
                    .ifPresent(predicates::add);

            Optional.ofNullable(criteriaDto.getSession())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("session"), value)));

            Optional.ofNullable(criteriaDto.getHost())
                    .ifPresent(value -> predicates.add(getILikePredicate(criteriaBuilder, root.get("host"), value)));

            // The value is compared by name(). For example, a constant named X matches rows whose
            // type column holds "X".
            Optional.ofNullable(criteriaDto.getType())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("type"), value.name())));

            Optional.ofNullable(criteriaDto.getAuthType())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("authType"), value.name())));

            Optional.ofNullable(criteriaDto.getResult())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("result"), value.name())));

            return predicates;
        };
    }
}
