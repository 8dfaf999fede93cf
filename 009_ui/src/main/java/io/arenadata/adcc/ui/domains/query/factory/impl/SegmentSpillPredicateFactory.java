/*
 * Builds filters for the spill metrics of one query: the predicate list always holds the queryId
 * equality and adds a segId equality only when the DTO carries a segment id.
 */
package io.arenadata.adcc.ui.domains.query.factory.impl;

import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.domains.query.dao.entity.SegmentSpillMetricEntity;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSpillMetricsCriteriaDto;
import io.arenadata.adcc.ui.domains.user.factory.dto.LoggedUserWrapper;

import jakarta.persistence.criteria.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class SegmentSpillPredicateFactory
        implements CriteriaPredicateFactory<LoggedUserWrapper<SegmentSpillMetricsCriteriaDto>, SegmentSpillMetricEntity> {

    @Override
    public PredicateProvider<SegmentSpillMetricEntity> create(LoggedUserWrapper<SegmentSpillMetricsCriteriaDto> input) {
        // queryId and segId both come from the same DTO, read once when create runs and captured
        // by the returned lambda.
        long queryId = input.getItem().getQueryId();
        SegmentSpillMetricsCriteriaDto criteriaDto = input.getItem();

        return (criteriaBuilder, root) -> {
            final List<Predicate> predicates = new ArrayList<>();

            // Without a segId the provider matches every spill row of the query.
            predicates.add(criteriaBuilder.equal(root.get("queryId"), queryId));

            Optional.ofNullable(criteriaDto.getSegId()).ifPresent(
                segmentId -> predicates.add(criteriaBuilder.equal(root.get("segId"), segmentId)));
            return predicates;
        };
    }
}
