/*
 * Turns a query criteria DTO into JPA predicates; implementations receive the builder, a root of
 * any entity type and a criteria subclass.
 */
package io.arenadata.adcc.ui.domains.query.factory;

import io.arenadata.adcc.ui.domains.query.rest.dto.AbstractQueryCriteriaDto;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.Collection;

public interface QueryPredicateFactory {

    <T extends AbstractQueryCriteriaDto> Collection<Predicate> create(CriteriaBuilder criteriaBuilder, Root<?> root, T criteriaDto);
}
