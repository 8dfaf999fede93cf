/*
 * Builds the filter for the transaction list over TransactionEntityWithMetrics. create captures
 * the logged-in user and the criteria and returns a provider. Each non-null criterion adds a
 * predicate: an equality, a status IN, an inclusive start-time bound, or JSONB tag conditions.
 * Cluster-access predicates from ClusterPredicateFactory are always appended last. The whole build
 * runs inside MeasureUtil.measureMs under a fixed label, and the predicate list it produces is the
 * provider's result.
 */
package io.arenadata.adcc.ui.domains.transaction.factory;

import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.common.utils.CriteriaPredicateFactoryUtils;
import io.arenadata.adcc.ui.common.utils.MeasureUtil;
import io.arenadata.adcc.ui.domains.cluster.factory.ClusterPredicateFactory;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.TransactionEntityWithMetrics;
import io.arenadata.adcc.ui.domains.transaction.service.dto.TransactionCriteriaDto;
import io.arenadata.adcc.ui.domains.user.factory.dto.LoggedUserWrapper;

import jakarta.persistence.criteria.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class TransactionCriteriaPredicateFactory implements
        CriteriaPredicateFactory<LoggedUserWrapper<TransactionCriteriaDto>, TransactionEntityWithMetrics> {

    private final ClusterPredicateFactory clusterPredicateFactory;

    @Override
    public PredicateProvider<TransactionEntityWithMetrics> create(
            final LoggedUserWrapper<TransactionCriteriaDto> input
    ) {
        UserDetails loggedUser = input.getLoggedUser();
        TransactionCriteriaDto criteriaDto = input.getItem();
        // measureMs receives the builder as a supplier plus a label, and its return value is the
        // predicate list handed back to the search.
        return (criteriaBuilder, root) -> MeasureUtil.measureMs(() -> {
            List<Predicate> predicates = new ArrayList<>();

            Optional.ofNullable(criteriaDto.getTransactionId())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("transactionId"), value)));
            Optional.ofNullable(criteriaDto.getBackendId())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("backendId"), value)));
            Optional.ofNullable(criteriaDto.getLxid())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("lxid"), value)));
            Optional.ofNullable(criteriaDto.getStatuses())
                    .ifPresent(values -> predicates.add(root.get("status").in(values)));
            Optional.ofNullable(criteriaDto.getPid())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("pid"), value)));
            Optional.ofNullable(criteriaDto.getStartTimeFrom())
                    .ifPresent(value ->
                            predicates.add(criteriaBuilder.greaterThanOrEqualTo(root.get("startTime"), CriteriaPredicateFactoryUtils.convertToDate(value))));
            Optional.ofNullable(criteriaDto.getStartTimeTo())
                    .ifPresent(value ->
                            predicates.add(criteriaBuilder.lessThanOrEqualTo(root.get("startTime"), CriteriaPredicateFactoryUtils.convertToDate(value))));
            Optional.ofNullable(criteriaDto.getUsername())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("username"), value)));
            Optional.ofNullable(criteriaDto.getResourceGroup())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("resourceGroup"), value)));
            Optional.ofNullable(criteriaDto.getTmId())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("tmId"), value)));
            Optional.ofNullable(criteriaDto.getSessionId())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("sessionId"), value)));
            Optional.ofNullable(criteriaDto.getTags())
                    .filter(tags -> !tags.isEmpty())
                    .ifPresent(tags -> predicates.addAll(CriteriaPredicateFactoryUtils.getJsonbTagsPredicates(tags, criteriaBuilder, root)));

            // The cluster list is taken straight from the criteria, with no database lookup as in
            // the commands factory.
            predicates.addAll(clusterPredicateFactory.create(
                    loggedUser,
                    criteriaBuilder,
                    root,
                    criteriaDto.getClusters()
            ));

            return predicates;
        }, "TransactionCriteriaPredicateFactory.create");
    }
}
