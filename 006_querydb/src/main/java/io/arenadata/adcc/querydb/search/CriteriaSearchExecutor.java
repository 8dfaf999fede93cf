/*
 * Runs typed JPA criteria queries described by a CriteriaDto. Public execute overloads build a
 * query over the DTO's class or a given subtype, then share one pipeline: apply the DTO's
 * predicates, add ordering, then set offset and row limit before fetching. A provider that throws
 * NotAllowedMissingPredicatesException short-circuits to an empty result with no database call.
 */
package io.arenadata.adcc.querydb.search;

import io.arenadata.adcc.common.exception.NotAllowedMissingPredicatesException;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.From;
import jakarta.persistence.criteria.JoinType;
import jakarta.persistence.criteria.Order;
import jakarta.persistence.criteria.Path;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class CriteriaSearchExecutor {

    private final EntityManager entityManager;
    /**
     * Row cap used when neither the caller nor the DTO gives a limit; it comes from
     * config.pagination.default-limit and falls back to 12.
     */
    private final int defaultLimit;

    public CriteriaSearchExecutor(
        EntityManager entityManager,
        @Value("${config.pagination.default-limit:12}") int defaultLimit) {
        this.entityManager = entityManager;
        this.defaultLimit = defaultLimit;
    }

    public <T> Collection<T> execute(CriteriaDto<T> criteriaDto) {
        return execute(criteriaDto, defaultLimit);
    }

    /**
     * The limit argument is only a fallback: a non-null limit in the DTO still takes precedence
     * over it.
     */
    public <T> Collection<T> execute(CriteriaDto<T> criteriaDto, int limit) {
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        @SuppressWarnings("unchecked")
        Class<T> tClass = (Class<T>) criteriaDto.getTClass();
        CriteriaQuery<T> criteria = criteriaBuilder.createQuery(tClass);
        Root<T> root = criteria.from(tClass);
        return executeInternal(criteriaDto, tClass, criteriaBuilder, root, criteria, limit);
    }

    /**
     * Queries the given subtype while keeping the result typed as T; this path always falls back
     * to defaultLimit.
     */
    public <T> Collection<T> execute(CriteriaDto<T> criteriaDto, Class<? extends T> tClass) {
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
        CriteriaQuery<T> criteria = criteriaBuilder.createQuery((Class<T>) tClass);
        Root<T> root = criteria.from((Class<T>) tClass);
        return executeInternal(criteriaDto, tClass, criteriaBuilder, root, criteria, defaultLimit);
    }

    private <T> Collection<T> executeInternal(CriteriaDto<T> criteriaDto,
                                              Class<? extends T> tClass,
                                              CriteriaBuilder criteriaBuilder,
                                              Root<T> root,
                                              CriteriaQuery<T> criteria,
                                              int limit) {
        try {
            // A null provider leaves the query without a WHERE clause, so every row is eligible.
            // Several returned predicates are combined with AND by criteria.where.
            Optional.ofNullable(criteriaDto.getPredicateProvider())
                .map(factory -> factory.getPredicates(criteriaBuilder, root).toArray(Predicate[]::new))
                .ifPresent(criteria::where);
        } catch (NotAllowedMissingPredicatesException e) {
            log.trace("Predicates is missing for [{}] query", tClass.getName());
            return Collections.emptyList();
        }

        // Ordering must be set before createQuery, which builds the query from the criteria as
        // they stand.
        setSorting(criteriaDto.getSortColumn(), criteriaDto.getSortDirection(), criteriaBuilder, criteria, root);
        TypedQuery<T> query = entityManager.createQuery(criteria);
        setPagination(criteriaDto.getOffset(), criteriaDto.getLimit(), query, limit);
        return query.getResultList();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> void setSorting(String sortColumn, String sortDirection, CriteriaBuilder criteriaBuilder,
                                CriteriaQuery<T> criteria, Root<T> root) {
        Optional.ofNullable(sortColumn).ifPresent(sc -> {
            // A dotted column such as "a.b.c" left-joins a, then b, and sorts on c. LEFT joins
            // keep rows whose associations are null.
            String[] paths = sc.split("\\.");
            String attributeName = paths[paths.length - 1];
            Path path = root;
            for (int i = 0; i < paths.length - 1; i++) {
                path = ((From) path).join(paths[i], JoinType.LEFT);
            }
            Path<Object> sort = ((From) path).get(attributeName);
            // Null and empty-string values are ordered after all others
            CriteriaBuilder.Case<Object> criteriaCase = criteriaBuilder.selectCase();
            criteriaCase.when(criteriaBuilder.isNull(sort), 1);
            if (String.class.equals(sort.getJavaType())) {
                criteriaCase.when(criteriaBuilder.equal(criteriaBuilder.length(sort.as(String.class)), 0), 1);
            }
            Order caseOrder = criteriaBuilder.asc(criteriaCase.otherwise(0));
            // Any direction other than "DESC" in any letter case, including null, sorts ascending.
            Order order = "DESC".equalsIgnoreCase(sortDirection) ? criteriaBuilder.desc(sort)
                : criteriaBuilder.asc(sort);
            criteria.orderBy(caseOrder, order);
        });
    }

    private <T> void setPagination(Integer offset, Integer limit, TypedQuery<T> query, int defaultLimit) {
        // A null offset leaves the query starting at the first row.
        Optional.ofNullable(offset).ifPresent(query::setFirstResult);
        query.setMaxResults(Optional.ofNullable(limit).orElse(defaultLimit));
    }
}
