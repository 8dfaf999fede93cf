/*
 * Builds filters for the per-segment metrics of one query: every predicate list starts with the
 * queryId equality, then optionally narrows by segment and by a hostname pattern.
 */
package io.arenadata.adcc.ui.domains.query.factory.impl;

import io.arenadata.adcc.common.util.SqlLikePatternUtil;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.domains.query.dao.entity.SegmentQueryMetricEntity;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsCriteriaDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsCriteriaUiDto;
import io.arenadata.adcc.ui.domains.user.factory.dto.LoggedUserWrapper;

import jakarta.persistence.criteria.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class SegmentQueryMetricPredicateFactory
        implements CriteriaPredicateFactory<LoggedUserWrapper<SegmentSystemMetricsCriteriaDto>, SegmentQueryMetricEntity> {

    @Override
    public PredicateProvider<SegmentQueryMetricEntity> create(LoggedUserWrapper<SegmentSystemMetricsCriteriaDto> input) {
        // queryId and the UI DTO are read when create runs, so the provider keeps filtering on
        // that query however often it is called.
        long queryId = input.getItem().getQueryId();
        SegmentSystemMetricsCriteriaUiDto criteriaDto = input.getItem().getDto();

        return (criteriaBuilder, root) -> {
            final List<Predicate> predicates = new ArrayList<>();

            predicates.add(criteriaBuilder.equal(root.get("queryId"), queryId));

            // The DTO's segmentId is compared with the entity attribute segId.
            Optional.ofNullable(criteriaDto.getSegmentId()).ifPresent(
                segmentId -> predicates.add(criteriaBuilder.equal(root.get("segId"), segmentId)));
            // Hostname matching lowercases the column and uses the toLikePattern result with
            // backslash as escape, like the text filters of the query factory.
            Optional.ofNullable(criteriaDto.getHostname()).ifPresent(
                hostname -> predicates.add(criteriaBuilder.like(
                    criteriaBuilder.lower(root.get("hostname")), SqlLikePatternUtil.toLikePattern(hostname), '\\')));
            return predicates;
        };
    }
}
