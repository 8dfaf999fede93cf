/*
 * Supplies the WHERE conditions for a criteria search over entity T, given the builder and query
 * root.
 */
package io.arenadata.adcc.querydb.search;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.Collection;

@FunctionalInterface
public interface PredicateProvider<T> {
    Collection<Predicate> getPredicates(CriteriaBuilder criteriaBuilder, Root<T> root);
}
