/*
 * Filters segment-level metrics for a single transaction. The transaction id is always required, a
 * segment id adds an equality condition, and a hostname adds a LIKE condition on the lowercased
 * hostname column with backslash as the escape character.
 */
package io.arenadata.adcc.ui.domains.transaction.factory;

import io.arenadata.adcc.common.util.SqlLikePatternUtil;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsCriteriaUiDto;
import io.arenadata.adcc.ui.domains.transaction.dao.dto.SegmentSystemMetricsCriteriaDto;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.SegmentTransactionMetricEntity;
import io.arenadata.adcc.ui.domains.user.factory.dto.LoggedUserWrapper;

import jakarta.persistence.criteria.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class TransactionSegmentMetricsPredicateFactory implements CriteriaPredicateFactory<LoggedUserWrapper<SegmentSystemMetricsCriteriaDto>, SegmentTransactionMetricEntity> {
    @Override
    public PredicateProvider<SegmentTransactionMetricEntity> create(final LoggedUserWrapper<SegmentSystemMetricsCriteriaDto> input) {
        // Both values are read once when create is called and are captured by the provider below.
        long transactionId = input.getItem().getTransactionId();
        SegmentSystemMetricsCriteriaUiDto criteriaDto = input.getItem().getDto();

        return (criteriaBuilder, root) -> {
            List<Predicate> predicates = new ArrayList<>();

            // Always added, so results never mix segments from different transactions.
            predicates.add(criteriaBuilder.equal(root.get("transactionId"), transactionId));

            Optional.ofNullable(criteriaDto.getSegmentId())
                    .ifPresent(segmentId -> predicates.add(criteriaBuilder.equal(root.get("segId"), segmentId)));
            Optional.ofNullable(criteriaDto.getHostname())
                    .ifPresent(hostname -> predicates.add(criteriaBuilder.like(criteriaBuilder.lower(root.get("hostname")), SqlLikePatternUtil.toLikePattern(hostname), '\\')));

            return predicates;
        };
    }
}
