/*
 * Translates the fields shared by all query criteria DTOs into JPA predicates against a root of
 * any entity; each field adds its own predicate only when it is non-null and, for statuses and
 * tags, non-empty. The history and monitor factories merge what their QueryPredicateFactory
 * returns with their own filters, so an all-null DTO yields an empty collection here.
 */
package io.arenadata.adcc.ui.domains.query.factory.impl;

import io.arenadata.adcc.common.enums.PlannerType;
import io.arenadata.adcc.common.util.SqlLikePatternUtil;
import io.arenadata.adcc.ui.common.utils.CriteriaPredicateFactoryUtils;
import io.arenadata.adcc.ui.domains.query.factory.QueryPredicateFactory;
import io.arenadata.adcc.ui.domains.query.rest.dto.AbstractQueryCriteriaDto;

import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class QueryPredicateFactoryImpl implements QueryPredicateFactory {
    @Override
    public <T extends AbstractQueryCriteriaDto> Collection<Predicate> create(CriteriaBuilder criteriaBuilder,
                                                                             Root<?> root,
                                                                             T criteriaDto) {
        // Root<?> is untyped, so the attribute names used below must exist on whichever entity the
        // caller queries, or building the path fails with an exception.
        final List<Predicate> predicates = new ArrayList<>();
        Optional.ofNullable(criteriaDto.getLabel()).ifPresent(
                value -> predicates.add(criteriaBuilder.equal(root.get("label"), value)));
        Optional.ofNullable(criteriaDto.getStatuses()).filter(values -> !values.isEmpty()).ifPresent(
                values -> predicates.add(root.get("status").in(values)));
        Optional.ofNullable(criteriaDto.getUsername()).ifPresent(
                username -> predicates.add(criteriaBuilder.equal(root.get("username"), username)));
        // The planner string is converted with PlannerType.fromValue before comparison, so the
        // column is matched against the enum value.
        Optional.ofNullable(criteriaDto.getPlanner()).ifPresent(
                planner -> predicates.add(criteriaBuilder.equal(
                        root.get("planner"), PlannerType.fromValue(planner))));
        // Case-insensitive on the column side: queryText is lowercased and matched with the
        // pattern from toLikePattern, using backslash as the LIKE escape character.
        Optional.ofNullable(criteriaDto.getQueryText()).ifPresent(
                queryText -> predicates.add(criteriaBuilder.like(
                        criteriaBuilder.lower(root.get("queryText")), SqlLikePatternUtil.toLikePattern(queryText), '\\')));
        Optional.ofNullable(criteriaDto.getTags())
                .filter(tags -> !tags.isEmpty())
                .ifPresent(tags -> predicates.addAll(CriteriaPredicateFactoryUtils.getJsonbTagsPredicates(
                        tags, criteriaBuilder, root)));
        Optional.ofNullable(criteriaDto.getSqlId()).ifPresent(
                sqlId -> predicates.add(criteriaBuilder.equal(root.get("sqlId"), sqlId)));
        Optional.ofNullable(criteriaDto.getSessionId()).ifPresent(
                sessionId -> predicates.add(criteriaBuilder.equal(root.get("sessionId"), sessionId)));
        // The submitted time range is added only when the helper returns a predicate.
        CriteriaPredicateFactoryUtils.getTimePredicate(criteriaBuilder, root.get("submitted"), criteriaDto.getSubmitAtRange())
                .ifPresent(predicates::add);
        Optional.ofNullable(criteriaDto.getComment()).ifPresent(comment -> predicates.add(criteriaBuilder
                .like(criteriaBuilder.lower(root.get("comment")), SqlLikePatternUtil.toLikePattern(comment), '\\')));
        return predicates;
    }
}
