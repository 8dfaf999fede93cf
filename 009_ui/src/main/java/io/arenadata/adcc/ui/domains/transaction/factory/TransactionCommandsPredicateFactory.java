/*
 * Builds the filter for listing a transaction's commands as QueryEntity rows. create captures the
 * logged-in user and the criteria and returns a provider. When the search runs, the provider adds
 * an equality, IN or LIKE predicate for each non-null criterion. It then always appends the
 * cluster-access predicates from ClusterPredicateFactory. When a cluster id is given, that
 * cluster's databases are fetched from ClusterService to scope those access predicates; otherwise
 * null is passed instead of a cluster list.
 */
package io.arenadata.adcc.ui.domains.transaction.factory;

import io.arenadata.adcc.common.util.SqlLikePatternUtil;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.domains.cluster.factory.ClusterPredicateFactory;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterIdDto;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntity;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionCommandsCriteriaDto;
import io.arenadata.adcc.ui.domains.user.factory.dto.LoggedUserWrapper;

import jakarta.persistence.criteria.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class TransactionCommandsPredicateFactory
        implements CriteriaPredicateFactory<LoggedUserWrapper<TransactionCommandsCriteriaDto>, QueryEntity> {

    private final ClusterPredicateFactory clusterPredicateFactory;
    private final ClusterService clusterService;

    @Override
    public PredicateProvider<QueryEntity> create(LoggedUserWrapper<TransactionCommandsCriteriaDto> input) {
        UserDetails loggedUser = input.getLoggedUser();
        TransactionCommandsCriteriaDto criteriaDto = input.getItem();
        // The predicates are built lazily, once the search supplies the builder and root, so the
        // work inside runs each time the provider is invoked.
        return (criteriaBuilder, root) -> {
            List<Predicate> predicates = new ArrayList<>();

            Optional.ofNullable(criteriaDto.getCcnt())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("ccnt"), value)));
            Optional.ofNullable(criteriaDto.getText())
                    .ifPresent(value -> predicates.add(criteriaBuilder.like(criteriaBuilder.lower(root.get("queryText")), SqlLikePatternUtil.toLikePattern(value), '\\')));
            Optional.ofNullable(criteriaDto.getStatuses())
                    .ifPresent(values -> predicates.add(root.get("status").in(values)));
            Optional.ofNullable(criteriaDto.getLxid())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("lxid"), value)));
            Optional.ofNullable(criteriaDto.getBackendId())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("backendId"), value)));
            Optional.ofNullable(criteriaDto.getClusterId())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("cluster"), value)));
            Optional.ofNullable(criteriaDto.getTmId())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("tmId"), value)));
            Optional.ofNullable(criteriaDto.getSqlId())
                    .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("sqlId"), value)));

            // Added whatever criteria were given, so access restriction applies to every command
            // search.
            predicates.addAll(clusterPredicateFactory.create(
                    loggedUser,
                    criteriaBuilder,
                    root,
                    getClusters(criteriaDto.getClusterId())
            ));

            return predicates;
        };
    }

    /**
     * Returns null when no cluster id is given. Otherwise it returns a one-element list with that
     * cluster and its databases. For example, id 5 gives [ClusterIdDto(5, databases of cluster
     * 5)]. The ClusterService lookup happens each time the provider runs.
     */
    private Collection<ClusterIdDto> getClusters(Integer clusterId) {
        return Optional.ofNullable(clusterId).map(cluster -> {
            ClusterDto clusterDto = this.clusterService.getById(clusterId);
            return Collections.singletonList(new ClusterIdDto(clusterId, clusterDto.getDatabases()));
        }).orElse(null);
    }
}
