/*
 * Declares the Spring-managed mapping from query group entities to REST DTOs; any unmapped target
 * property is reported as an error. A cluster entity becomes a ClusterName. Plan node lists are
 * mapped node by node, then each node is marked as root or not; the root is the node that no other
 * node lists as a child.
 */
package io.arenadata.adcc.ui.domains.querygroup.mapper;

import io.arenadata.adcc.ui.domains.cluster.dao.entity.ClusterEntity;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterName;
import io.arenadata.adcc.ui.domains.querygroup.dao.entity.GroupPlanNodeEntity;
import io.arenadata.adcc.ui.domains.querygroup.dao.entity.QueryGroupDetailsEntity;
import io.arenadata.adcc.ui.domains.querygroup.dao.entity.QueryGroupEntity;
import io.arenadata.adcc.ui.domains.querygroup.rest.dto.QueryGroupDetailsDto;
import io.arenadata.adcc.ui.domains.querygroup.rest.dto.QueryGroupDto;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.mapstruct.InjectionStrategy;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingConstants;
import org.mapstruct.ReportingPolicy;

@Mapper(componentModel = MappingConstants.ComponentModel.SPRING, unmappedTargetPolicy = ReportingPolicy.ERROR, injectionStrategy = InjectionStrategy.CONSTRUCTOR)
public interface QueryGroupMapper {
    QueryGroupDto toQueryGroupDto(QueryGroupEntity queryGroupEntity);

    QueryGroupDetailsDto toQueryGroupDetailsDto(QueryGroupDetailsEntity queryGroupDetailsEntity);

    /**
     * The root flag is ignored here because it depends on the whole list, not on one node;
     * mapPlanNodes sets it after mapping.
     */
    @Mapping(source = "nodeId", target = "id")
    @Mapping(target = "root", ignore = true)
    QueryGroupDetailsDto.PlanNodeDto toPlanNodeDto(GroupPlanNodeEntity entity);

    default ClusterName mapCluster(ClusterEntity cluster) {
        if (cluster == null) {
            return null;
        }
        return new ClusterName(cluster.getId(), cluster.getClusterName(), cluster.getVersion());
    }

    default List<QueryGroupDetailsDto.PlanNodeDto> mapPlanNodes(List<GroupPlanNodeEntity> nodes) {
        if (nodes == null) {
            return null;
        }
        // The root id is found once per list before mapping, so each node's flag comes from a
        // single comparison.
        Integer rootNodeId = findRootNodeId(nodes);

        return nodes.stream()
                .map(entity -> {
                    QueryGroupDetailsDto.PlanNodeDto dto = toPlanNodeDto(entity);
                    // When no root id is found, every node gets root false.
                    dto.setRoot(rootNodeId != null && entity.getNodeId() == rootNodeId);
                    return dto;
                })
                .collect(Collectors.toList());
    }

    /**
     * A single node is always the root, even if it lists itself as a child. Otherwise the first
     * node whose id is in no children array wins. For example, nodes 1 [2,3], 2 [3] and 3 with no
     * children give the child set {2,3}, so the root is 1. An empty list, or one where every id
     * appears as a child, yields null.
     */
    default Integer findRootNodeId(List<GroupPlanNodeEntity> nodes) {
        if (nodes.size() == 1) {
            return nodes.get(0).getNodeId();
        }

        Set<Integer> allChildIds = nodes.stream()
                .filter(entity -> entity.getChildren() != null)
                .flatMap(entity -> Arrays.stream(entity.getChildren()))
                .collect(Collectors.toSet());

        return nodes.stream()
                .map(GroupPlanNodeEntity::getNodeId)
                .filter(nodeId -> !allChildIds.contains(nodeId))
                .findFirst()
                .orElse(null);
    }
}
