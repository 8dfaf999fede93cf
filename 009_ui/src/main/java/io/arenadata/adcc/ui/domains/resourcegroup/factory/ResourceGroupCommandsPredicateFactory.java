/*
 * Produces a PredicateProvider over QueryEntity for one resource group's command list. Cluster and
 * group name are always constrained; text, command id, statuses and sqlId each add a predicate
 * only when the criteria field is non-null. The provider returns a fresh list each time; combining
 * the predicates is left to its caller.
 */
package io.arenadata.adcc.ui.domains.resourcegroup.factory;

import io.arenadata.adcc.common.util.SqlLikePatternUtil;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntity;
import io.arenadata.adcc.ui.domains.resourcegroup.factory.dto.ResourceGroupWrapper;
import io.arenadata.adcc.ui.resourcegroups.commands.ResourceGroupCommandsCriteriaDto;

import jakarta.persistence.criteria.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class ResourceGroupCommandsPredicateFactory
    implements CriteriaPredicateFactory<ResourceGroupWrapper<ResourceGroupCommandsCriteriaDto>, QueryEntity> {

    @Override
    public PredicateProvider<QueryEntity> create(ResourceGroupWrapper<ResourceGroupCommandsCriteriaDto> input) {
        // These values are captured when create runs. The returned lambda runs later, once per
        // query build, and reuses them.
        final String groupName = input.getGroupName();
        final int datamartId = input.getClusterId();
        final ResourceGroupCommandsCriteriaDto criteriaDto = input.getItem();

        return (criteriaBuilder, root) -> {
            final List<Predicate> predicates = new ArrayList<>();

            // The cluster attribute is compared with the numeric id taken from the wrapper's
            // clusterId.
            predicates.add(criteriaBuilder.equal(root.get("cluster"), datamartId));
            predicates.add(criteriaBuilder.equal(root.get("resourceGroup"), groupName));

            // Matches against lowercased queryText. SqlLikePatternUtil builds the pattern, and the
            // backslash passed here is the escape character that pattern relies on.
            Optional.ofNullable(criteriaDto.getText())
                .ifPresent(value -> predicates.add(criteriaBuilder.like(
                    criteriaBuilder.lower(root.get("queryText")),
                    SqlLikePatternUtil.toLikePattern(value),
                    '\\'
                )));
            Optional.ofNullable(criteriaDto.getCommandId())
                .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("label"), value)));
            // A non-null but empty statuses collection still adds an IN predicate; only null skips
            // the status filter.
            Optional.ofNullable(criteriaDto.getStatuses())
                .ifPresent(values -> predicates.add(root.get("status").in(values)));
            Optional.ofNullable(criteriaDto.getSqlId())
                .ifPresent(value -> predicates.add(criteriaBuilder.equal(root.get("sqlId"), value)));
            return predicates;
        };
    }
}
