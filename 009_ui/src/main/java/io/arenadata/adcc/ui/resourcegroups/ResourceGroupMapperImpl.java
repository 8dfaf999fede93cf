/*
 * Implements the mapper field by field as a Spring component. Each method returns null for null
 * input and otherwise fills a new target. Nullable source values are guarded, so a null leaves the
 * target's initial value in place. A status string and a planner enum are converted to the types
 * the target expects. Config criteria are assembled with the DAO builder, and the sort column
 * string passes through the interface's default method to become an enum.
 */
package io.arenadata.adcc.ui.resourcegroups;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigCriteriaDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandsCriteriaDaoDto;
import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntity;
import io.arenadata.adcc.ui.resourcegroups.commands.ResourceGroupCommandUIDto;
import io.arenadata.adcc.ui.resourcegroups.commands.ResourceGroupQueueingCommandsCriteriaDto;
import io.arenadata.adcc.ui.resourcegroups.dto.ResourceGroupConfigCriteriaDto;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.stereotype.Component;

@Component
public class ResourceGroupMapperImpl implements ResourceGroupMapper {

    @Override
    public ResourceGroupCommandUIDto toResourceGroupCommandsUIDto(QueryEntity qe) {
        if ( qe == null ) {
            return null;
        }

        ResourceGroupCommandUIDto resourceGroupCommandUIDto = new ResourceGroupCommandUIDto();

        // The text comes from the entity as a whole via Utils rather than from a single getter,
        // matching the qualified mapping on the interface.
        resourceGroupCommandUIDto.setQueryText( Utils.getQueryText( qe ) );
        // This is skipped when the value is null, so the target keeps whatever id it was
        // constructed with.
        if ( qe.getQueryId() != null ) {
            resourceGroupCommandUIDto.setId( qe.getQueryId() );
        }
        resourceGroupCommandUIDto.setLabel( qe.getLabel() );
        if ( qe.getStatus() != null ) {
            // Enum.valueOf needs the stored string to equal a QueryStatus constant name exactly.
            // Any other string, including one that differs only in case, throws
            // IllegalArgumentException and fails the whole conversion.
            resourceGroupCommandUIDto.setStatus( Enum.valueOf( QueryStatus.class, qe.getStatus() ) );
        }
        if ( qe.getPlanner() != null ) {
            // The planner is carried to the UI as its constant name, taken from name().
            resourceGroupCommandUIDto.setPlanner( qe.getPlanner().name() );
        }
        resourceGroupCommandUIDto.setSubmitted( qe.getSubmitted() );
        if ( qe.getSqlId() != null ) {
            // String.valueOf renders the id as text, so a numeric id of 42 becomes "42".
            resourceGroupCommandUIDto.setSqlId( String.valueOf( qe.getSqlId() ) );
        }

        return resourceGroupCommandUIDto;
    }

    @Override
    public ResourceGroupQueueingCommandsCriteriaDaoDto toCriteriaDaoDto(ResourceGroupQueueingCommandsCriteriaDto criteriaDto) {
        if ( criteriaDto == null ) {
            return null;
        }

        ResourceGroupQueueingCommandsCriteriaDaoDto resourceGroupQueueingCommandsCriteriaDaoDto = new ResourceGroupQueueingCommandsCriteriaDaoDto();

        // The sort column is copied as the raw value here, with none of the enum conversion used
        // for config criteria.
        resourceGroupQueueingCommandsCriteriaDaoDto.setSortColumn( criteriaDto.getSortColumn() );
        resourceGroupQueueingCommandsCriteriaDaoDto.setDatabase( criteriaDto.getDatabase() );
        resourceGroupQueueingCommandsCriteriaDaoDto.setSessionId( criteriaDto.getSessionId() );
        resourceGroupQueueingCommandsCriteriaDaoDto.setPid( criteriaDto.getPid() );
        resourceGroupQueueingCommandsCriteriaDaoDto.setUsername( criteriaDto.getUsername() );
        resourceGroupQueueingCommandsCriteriaDaoDto.setCommand( criteriaDto.getCommand() );
        // Tags are copied into a new ArrayList so the DAO criteria owns its own list; later
        // changes to the request's collection do not show through. Null tags leave the target
        // field unset.
        Collection<String> collection = criteriaDto.getTags();
        if ( collection != null ) {
            resourceGroupQueueingCommandsCriteriaDaoDto.setTags( new ArrayList<>( collection ) );
        }
        // Paging values are copied unchanged, with no defaults or bounds applied at this step.
        resourceGroupQueueingCommandsCriteriaDaoDto.setLimit( criteriaDto.getLimit() );
        resourceGroupQueueingCommandsCriteriaDaoDto.setOffset( criteriaDto.getOffset() );
        resourceGroupQueueingCommandsCriteriaDaoDto.setSortDirection( criteriaDto.getSortDirection() );

        return resourceGroupQueueingCommandsCriteriaDaoDto;
    }

    @Override
    public ResourceGroupConfigCriteriaDaoDto toConfigCriteriaDaoDto(ResourceGroupConfigCriteriaDto configCriteriaDto) {
        if ( configCriteriaDto == null ) {
            return null;
        }

        ResourceGroupConfigCriteriaDaoDto.ResourceGroupConfigCriteriaDaoDtoBuilder resourceGroupConfigCriteriaDaoDto = ResourceGroupConfigCriteriaDaoDto.builder();

        // A missing sort column maps to null. The version check in the service runs before this
        // call and only when the cluster's version is recognised.
        resourceGroupConfigCriteriaDaoDto.sortColumn( mapSortColumn( configCriteriaDto.getSortColumn() ) );
        resourceGroupConfigCriteriaDaoDto.limit( configCriteriaDto.getLimit() );
        resourceGroupConfigCriteriaDaoDto.offset( configCriteriaDto.getOffset() );
        resourceGroupConfigCriteriaDaoDto.sortDirection( configCriteriaDto.getSortDirection() );
        resourceGroupConfigCriteriaDaoDto.resourceGroup( configCriteriaDto.getResourceGroup() );

        // Builder fields that are not set above keep whatever defaults the builder defines.
        return resourceGroupConfigCriteriaDaoDto.build();
    }
}
