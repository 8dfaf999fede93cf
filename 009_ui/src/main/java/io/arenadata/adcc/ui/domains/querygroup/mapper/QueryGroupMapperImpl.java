/*
 * Implements QueryGroupMapper by copying entity fields into DTO constructors; a null source always
 * maps to null. Cluster conversion and plan list conversion go through the interface's default
 * methods. Because of that, the root flag on plan nodes is set by mapPlanNodes, not by
 * toPlanNodeDto.
 */
package io.arenadata.adcc.ui.domains.querygroup.mapper;

import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterName;
import io.arenadata.adcc.ui.domains.querygroup.dao.entity.GroupPlanNodeEntity;
import io.arenadata.adcc.ui.domains.querygroup.dao.entity.QueryGroupDetailsEntity;
import io.arenadata.adcc.ui.domains.querygroup.dao.entity.QueryGroupEntity;
import io.arenadata.adcc.ui.domains.querygroup.rest.dto.QueryGroupDetailsDto;
import io.arenadata.adcc.ui.domains.querygroup.rest.dto.QueryGroupDto;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class QueryGroupMapperImpl implements QueryGroupMapper {

    @Override
    public QueryGroupDto toQueryGroupDto(QueryGroupEntity queryGroupEntity) {
        if ( queryGroupEntity == null ) {
            return null;
        }

        // Locals start at default values, are filled from the entity, and are then passed to one
        // all-args constructor. Their order must match the QueryGroupDto constructor's parameter
        // order.
        int groupId = 0;
        String sqlId = null;
        ClusterName cluster = null;
        String database = null;
        Timestamp lastSubmitted = null;
        String queryText = null;
        String type = null;

        groupId = queryGroupEntity.getGroupId();
        // String.valueOf runs only when sqlId is present, so a missing id stays null instead of
        // becoming the text "null".
        if ( queryGroupEntity.getSqlId() != null ) {
            sqlId = String.valueOf( queryGroupEntity.getSqlId() );
        }
        // The default mapCluster returns null when the group has no cluster, so the DTO then
        // carries no ClusterName.
        cluster = mapCluster( queryGroupEntity.getCluster() );
        database = queryGroupEntity.getDatabase();
        lastSubmitted = queryGroupEntity.getLastSubmitted();
        queryText = queryGroupEntity.getQueryText();
        type = queryGroupEntity.getType();

        // groupId is a primitive, so it is always set. The other arguments may be null when the
        // entity's fields are null.
        QueryGroupDto queryGroupDto = new QueryGroupDto( groupId, sqlId, cluster, database, lastSubmitted, queryText, type );

        return queryGroupDto;
    }

    @Override
    public QueryGroupDetailsDto toQueryGroupDetailsDto(QueryGroupDetailsEntity queryGroupDetailsEntity) {
        if ( queryGroupDetailsEntity == null ) {
            return null;
        }

        // simplifiedPlan is mapped first but passed last to the details constructor, so any change
        // to that constructor's order must be mirrored here.
        List<QueryGroupDetailsDto.PlanNodeDto> simplifiedPlan = null;
        String sqlId = null;
        ClusterName cluster = null;
        String database = null;
        Timestamp lastSubmitted = null;
        String queryText = null;
        String planText = null;
        String type = null;

        // mapPlanNodes returns null for a null plan. Otherwise it returns one DTO per node, each
        // with its root flag already decided.
        simplifiedPlan = mapPlanNodes( queryGroupDetailsEntity.getSimplifiedPlan() );
        if ( queryGroupDetailsEntity.getSqlId() != null ) {
            sqlId = String.valueOf( queryGroupDetailsEntity.getSqlId() );
        }
        cluster = mapCluster( queryGroupDetailsEntity.getCluster() );
        database = queryGroupDetailsEntity.getDatabase();
        lastSubmitted = queryGroupDetailsEntity.getLastSubmitted();
        queryText = queryGroupDetailsEntity.getQueryText();
        planText = queryGroupDetailsEntity.getPlanText();
        type = queryGroupDetailsEntity.getType();

        // Unlike QueryGroupDto, the details DTO has no groupId argument, so the id is not carried
        // into the details response.
        QueryGroupDetailsDto queryGroupDetailsDto = new QueryGroupDetailsDto( sqlId, cluster, database, lastSubmitted, queryText, planText, type, simplifiedPlan );

        return queryGroupDetailsDto;
    }

    @Override
    public QueryGroupDetailsDto.PlanNodeDto toPlanNodeDto(GroupPlanNodeEntity entity) {
        if ( entity == null ) {
            return null;
        }

        int id = 0;
        Integer[] children = null;
        String nodeType = null;
        String relation = null;
        String schema = null;
        Integer sliceId = null;

        // nodeId becomes the DTO's id, as the mapping on toPlanNodeDto requires.
        id = entity.getNodeId();
        Integer[] children1 = entity.getChildren();
        // The children array is copied, so later changes to the DTO's array do not reach the
        // entity's array. A null children array stays null.
        if ( children1 != null ) {
            children = Arrays.copyOf( children1, children1.length );
        }
        nodeType = entity.getNodeType();
        relation = entity.getRelation();
        schema = entity.getSchema();
        sliceId = entity.getSliceId();

        // No root value is passed here; the flag is left for mapPlanNodes to set after the whole
        // list has been mapped.
        QueryGroupDetailsDto.PlanNodeDto planNodeDto = new QueryGroupDetailsDto.PlanNodeDto( id, children, nodeType, relation, schema, sliceId );

        return planNodeDto;
    }
}
