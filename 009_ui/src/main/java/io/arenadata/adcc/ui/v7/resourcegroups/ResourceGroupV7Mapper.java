/*
 * Converts ADB 7 resource group data into UI DTOs: configs and queueing commands from the database
 * layer, and per-host and per-segment usage from the metric database. Each conversion comes as a
 * pair. An abstract method typed on the V7 class defines the field copying through MapStruct
 * annotations. A default overload takes the version-neutral base type, downcasts it and delegates.
 * The collection helpers stream base-typed collections through those overloads, so callers never
 * cast themselves. The Spring component model with constructor injection makes Utils, listed in
 * uses, available to the mappings.
 */
package io.arenadata.adcc.ui.v7.resourcegroups;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandDaoDto;
import io.arenadata.adcc.adb.v7.ResourceGroupConfigV7DaoDto;
import io.arenadata.adcc.adb.v7.ResourceGroupQueueingCommandV7DaoDto;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerHostEntity;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerSegmentEntity;
import io.arenadata.adcc.metricdb.v7.ResourceGroupPerHostEntityV7;
import io.arenadata.adcc.metricdb.v7.ResourceGroupPerSegmentEntityV7;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.v7.resourcegroups.dto.HostsUsageResourceGroupV7Dto;
import io.arenadata.adcc.ui.v7.resourcegroups.dto.ResourceGroupConfigV7Dto;
import io.arenadata.adcc.ui.v7.resourcegroups.dto.ResourceGroupQueueingCommandV7Dto;
import io.arenadata.adcc.ui.v7.resourcegroups.dto.SegmentsUsageResourceGroupV7Dto;

import java.util.Collection;

import org.mapstruct.InjectionStrategy;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

@Mapper(componentModel = "spring", 
	    uses = { Utils.class },
	    injectionStrategy = InjectionStrategy.CONSTRUCTOR)
public interface ResourceGroupV7Mapper {
	
	
	@Mappings({
		// Only these two fields need entries because their names differ between source and target;
		// same-named fields are copied without one.
		@Mapping(target = "resourceGroup", source = "groupName"),
		@Mapping(target = "memLimit", source = "memoryLimit"),
	})
	ResourceGroupConfigV7Dto toResourceGroupConfigDto(ResourceGroupConfigV7DaoDto dao);
	
	// A non-V7 config throws ClassCastException at this cast; null passes the cast and reaches the
	// V7 method.
	default ResourceGroupConfigV7Dto toResourceGroupConfigDto(ResourceGroupConfigDaoDto dao) {
		return toResourceGroupConfigDto((ResourceGroupConfigV7DaoDto) dao);
	}
	
	
	default Collection<ResourceGroupConfigV7Dto> toResourceGroupConfigDtos(Collection<ResourceGroupConfigDaoDto> daos) {
		// The method reference resolves to the base-type overload because the stream elements are
		// ResourceGroupConfigDaoDto. Stream.toList returns an unmodifiable list, and a null
		// collection throws NullPointerException.
		return daos.stream().map(this::toResourceGroupConfigDto).toList();
	}
	
	
	// The float literal makes the division floating-point, so a cpuUsage of 250 becomes 2.5f and
	// 50 becomes 0.5f rather than 0.
	@Mapping(
			target = "cpuUsage", 
			expression = "java(dao.getCpuUsage() / 100f)")
	HostsUsageResourceGroupV7Dto toHostsUsageResourceGroupDto(ResourceGroupPerHostEntityV7 dao);
	
	default HostsUsageResourceGroupV7Dto toHostsUsageResourceGroupDto(ResourceGroupPerHostEntity dao) {
		// Rejects non-V7 host rows with ClassCastException.
		return toHostsUsageResourceGroupDto((ResourceGroupPerHostEntityV7) dao);
	}

	
	default Collection<HostsUsageResourceGroupV7Dto> toHostsUsageResourceGroupDtos(Collection<ResourceGroupPerHostEntity> daos) {
		// Keeps the input order; the resulting list is unmodifiable.
		return daos.stream().map(this::toHostsUsageResourceGroupDto).toList();
	}
	
	
	// Has no explicit mappings: hostName, segmentId and vmemUsage carry the same names on both
	// sides.
	SegmentsUsageResourceGroupV7Dto toSegmentsUsageResourceGroupDto(ResourceGroupPerSegmentEntityV7 dao);
	
	default SegmentsUsageResourceGroupV7Dto toSegmentsUsageResourceGroupDto(ResourceGroupPerSegmentEntity dao) {
		// A segment row that is not ResourceGroupPerSegmentEntityV7 throws ClassCastException
		// here.
		return toSegmentsUsageResourceGroupDto((ResourceGroupPerSegmentEntityV7) dao);
	}

	
	default Collection<SegmentsUsageResourceGroupV7Dto> toSegmentsUsageResourceGroupDtos(Collection<ResourceGroupPerSegmentEntity> daos) {
		return daos.stream().map(this::toSegmentsUsageResourceGroupDto).toList();
	}
	

	// All fields, including tags, map by matching name.
	ResourceGroupQueueingCommandV7Dto toResourceGroupQueueingCommandDto(ResourceGroupQueueingCommandV7DaoDto dao);
	
	default ResourceGroupQueueingCommandV7Dto toResourceGroupQueueingCommandDto(ResourceGroupQueueingCommandDaoDto dao) {
		// Requires a ResourceGroupQueueingCommandV7DaoDto, or the cast throws ClassCastException.
		return toResourceGroupQueueingCommandDto((ResourceGroupQueueingCommandV7DaoDto) dao);
	}
	
	
	default Collection<ResourceGroupQueueingCommandV7Dto> toResourceGroupQueueingCommandDtos(Collection<ResourceGroupQueueingCommandDaoDto> daos) {
		// Produces an unmodifiable list in source order; a null element becomes a null DTO.
		return daos.stream().map(this::toResourceGroupQueueingCommandDto).toList();
	}


}
