/*
 * Turns job-history search criteria into a predicate provider for JobHistoryEntity. Each criterion
 * that is present and non-empty adds one predicate, and absent criteria add none.
 */
package io.arenadata.adcc.ui.domains.job.factory.impl;

import io.arenadata.adcc.common.util.SqlLikePatternUtil;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.common.utils.CriteriaPredicateFactoryUtils;
import io.arenadata.adcc.ui.domains.job.dao.entity.JobHistoryEntity;
import io.arenadata.adcc.ui.domains.job.rest.dto.history.JobHistoryCriteriaDto;

import jakarta.persistence.criteria.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class JobHistoryCriteriaPredicateFactory implements CriteriaPredicateFactory<JobHistoryCriteriaDto, JobHistoryEntity> {

    @Override
    public PredicateProvider<JobHistoryEntity> create(final JobHistoryCriteriaDto criteriaDto) {
        // Predicates are built on each invocation against the caller's builder and root, so one
        // provider serves both list and count queries.
        return (criteriaBuilder, root) -> {
            List<Predicate> predicates = new ArrayList<>();
            // Exact match on any listed name; a null or empty list adds no filter.
            Optional.ofNullable(criteriaDto.getJobName())
                    .filter(values -> !values.isEmpty())
                    .ifPresent(values -> predicates.add(root.get("jobName").in(values)));
            Optional.ofNullable(criteriaDto.getJobGroup())
                    .filter(value -> !value.isBlank())
                    .ifPresent(value -> predicates.add(CriteriaPredicateFactoryUtils.getILikePredicate(criteriaBuilder, root.get("jobGroup"), value)));
            // Uses plain LIKE with backslash declared as the pattern's escape character, unlike
            // the job group's ILIKE helper.
            Optional.ofNullable(criteriaDto.getHostId())
                    .filter(value -> !value.isBlank())
                    .ifPresent(value -> predicates.add(criteriaBuilder.like(
                            root.get("hostId"),
                            SqlLikePatternUtil.toLikePattern(value, SqlLikePatternUtil.Options.KEEP_CASE),
                            '\\'
                    )));
            Optional.ofNullable(criteriaDto.getStatuses())
                    .filter(values -> !values.isEmpty())
                    .ifPresent(statuses -> predicates.add(root.get("status").in(statuses)));
            // Added only when the helper returns a predicate for the given range.
            CriteriaPredicateFactoryUtils.getTimePredicate(
                    criteriaBuilder,
                    root.get("startDate"),
                    criteriaDto.getStartDateRange()
            ).ifPresent(predicates::add);
            // An empty list means no restriction; callers such as getCount pass the predicates to
            // where, which combines them with AND.
            return predicates;
        };
    }

}
