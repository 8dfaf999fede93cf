/*
 * Builds a deferred list of JPA criteria predicates for searching cluster connections. create
 * captures the criteria DTO and returns a lambda; when that lambda is given a CriteriaBuilder and
 * root, it adds a LIKE match on the lower-cased cluster name and a filter on the archived flag. A
 * filter is skipped when its input is null, so criteria with no values yield an empty list.
 */
package io.arenadata.adcc.ui.domains.cluster.factory.impl;

import io.arenadata.adcc.common.enums.cluster.ClusterMonitoringTypeColumnName;
import io.arenadata.adcc.common.util.SqlLikePatternUtil;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterEntity;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.ClusterConnectionExtendedCriteriaDto;

import jakarta.persistence.criteria.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class ClusterConnectionPredicateFactory implements CriteriaPredicateFactory<ClusterConnectionExtendedCriteriaDto, ClusterEntity> {
    @Override
    public PredicateProvider<ClusterEntity> create(ClusterConnectionExtendedCriteriaDto criteriaDto) {
        return (criteriaBuilder, root) -> {
            List<Predicate> predicates = new ArrayList<>();

            // The LIKE pattern comes from SqlLikePatternUtil and uses a backslash as the escape
            // character; a null name adds no predicate.
            Optional.ofNullable(criteriaDto.getClusterName())
                .ifPresent(value -> predicates.add(criteriaBuilder.like(
                        criteriaBuilder.lower(root.get("clusterName")),
                        SqlLikePatternUtil.toLikePattern(value),
                        '\\'
                )));

            // ALL means no filter on the archived flag
            ClusterMonitoringTypeColumnName monitoringType = criteriaDto.getMonitoringType();
            // A null monitoring type also adds no archived filter. ARCHIVED gives archived = true,
            // and any other value that is not ALL gives archived = false.
            if (monitoringType != null && monitoringType != ClusterMonitoringTypeColumnName.ALL) {
                predicates.add(criteriaBuilder.equal(root.get("archived"),
                        monitoringType == ClusterMonitoringTypeColumnName.ARCHIVED ? Boolean.TRUE : Boolean.FALSE));
            }

            return predicates;
        };
    }
}
