/*
 * Builds the predicates for listing the sessions of one cluster. create reads the cluster id and
 * the criteria DTO from the wrapper. It returns a lambda that, given a CriteriaBuilder and root,
 * always adds a cluster id match and then one condition for each supplied criterion. Ids, state
 * and waiting fields use exact equality. Text fields use getILikePredicate from
 * CriteriaPredicateFactoryUtils, and tags and the session start range use the other helpers of
 * that class.
 */
package io.arenadata.adcc.ui.domains.cluster.factory.impl;

import io.arenadata.adcc.common.enums.dao.ClusterSessionState;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.querydb.sessions.ClusterSessionEntity;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.common.utils.CriteriaPredicateFactoryUtils;
import io.arenadata.adcc.ui.domains.cluster.factory.dto.ClusterSessionPredicateWrapper;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.session.ClusterSessionMonitorCriteriaDto;

import jakarta.persistence.criteria.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class ClusterSessionPredicateFactoryImpl
        implements CriteriaPredicateFactory<ClusterSessionPredicateWrapper, ClusterSessionEntity> {
    @Override
    public PredicateProvider<ClusterSessionEntity> create(ClusterSessionPredicateWrapper input) {
        // The cluster id is read once, when create is called. The criteria DTO is captured as a
        // reference, so its fields are read each time the lambda runs.
        int clusterId = input.getClusterId();
        ClusterSessionMonitorCriteriaDto criteriaDto = input.getCriteriaDto();

        return (criteriaBuilder, root) -> {
            List<Predicate> predicates = new ArrayList<>();

            // Added unconditionally, so results are always limited to the one cluster.
            predicates.add(criteriaBuilder.equal(root.get("clusterId"), clusterId));

            Optional.ofNullable(criteriaDto.getSessionId())
                    .ifPresent(value -> predicates
                            .add(criteriaBuilder.equal(root.get("sessionId"), value)));
            // The state string is converted with ClusterSessionState.valueOf. That call throws
            // IllegalArgumentException for any text that does not exactly match a constant name,
            // including differences in letter case.
            Optional.ofNullable(criteriaDto.getState())
                    .ifPresent(value -> predicates
                            .add(criteriaBuilder.equal(root.get("state"), ClusterSessionState.valueOf(value))));

            // Username, query text and application name are skipped when they are null or blank,
            // so a value of only spaces does not filter.
            Optional.ofNullable(criteriaDto.getUsername())
                    .filter(value -> !value.isBlank())
                    .ifPresent(value -> predicates
                            .add(CriteriaPredicateFactoryUtils.getILikePredicate(criteriaBuilder, root.get("username"), value)));
            Optional.ofNullable(criteriaDto.getQueryText())
                    .filter(value -> !value.isBlank())
                    .ifPresent(value -> predicates
                            .add(CriteriaPredicateFactoryUtils.getILikePredicate(criteriaBuilder, root.get("queryText"), value)));
            Optional.ofNullable(criteriaDto.getApplicationName())
                    .filter(value -> !value.isBlank())
                    .ifPresent(value -> predicates
                            .add(CriteriaPredicateFactoryUtils.getILikePredicate(criteriaBuilder, root.get("applicationName"), value)));

            // Null or empty tags are skipped. A non-empty tag map can contribute several
            // predicates at once.
            Optional.ofNullable(criteriaDto.getTags())
                    .filter(tags -> !tags.isEmpty())
                    .ifPresent(tags -> predicates
                            .addAll(CriteriaPredicateFactoryUtils.getJsonbTagsPredicates(tags, criteriaBuilder, root)));

            // The time predicate is added only when the helper returns a present Optional for the
            // given session start range.
            CriteriaPredicateFactoryUtils.getTimePredicate(criteriaBuilder, root.get("sessionStart"), criteriaDto.getSessionStartRange())
                    .ifPresent(predicates::add);

            // Unlike the text fields, the waiting fields are compared exactly and are not filtered
            // for blank values.
            Optional.ofNullable(criteriaDto.getWaitingReason())
                    .ifPresent(value -> predicates
                            .add(criteriaBuilder.equal(root.get("waitingReason"), value)));
            Optional.ofNullable(criteriaDto.getWaitingForSessionId())
                    .ifPresent(value -> predicates
                            .add(criteriaBuilder.equal(root.get("waitingForSessionId"), value)));

            return predicates;
        };
    }
}
