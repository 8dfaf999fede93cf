/*
 * Converts ADB 6 resource-group records, read from the cluster and from the metrics store, into
 * the V6 UI DTOs. Each conversion has three layers. A list method streams its input. A default
 * overload accepts the shared base type and casts it to the V6 subtype. An abstract V6 method,
 * implemented by ResourceGroupV6MapperImpl, does the field mapping. Callers must therefore pass
 * only V6 instances, because any other subtype of a base type fails with ClassCastException at the
 * cast.
 */
package io.arenadata.adcc.ui.v6.resourcegroups;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandDaoDto;
import io.arenadata.adcc.adb.v6.ResourceGroupConfigV6DaoDto;
import io.arenadata.adcc.adb.v6.ResourceGroupQueueingCommandV6DaoDto;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerHostEntity;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerSegmentEntity;
import io.arenadata.adcc.metricdb.v6.ResourceGroupPerHostEntityV6;
import io.arenadata.adcc.metricdb.v6.ResourceGroupPerSegmentEntityV6;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.v6.resourcegroups.dto.HostsUsageResourceGroupV6Dto;
import io.arenadata.adcc.ui.v6.resourcegroups.dto.ResourceGroupConfigV6Dto;
import io.arenadata.adcc.ui.v6.resourcegroups.dto.ResourceGroupQueueingCommandV6Dto;
import io.arenadata.adcc.ui.v6.resourcegroups.dto.SegmentsUsageResourceGroupV6Dto;

import java.util.Collection;

import org.mapstruct.InjectionStrategy;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingConstants;
import org.mapstruct.Mappings;

/**
 * Registered as a Spring bean with constructor injection, so controllers can take this interface
 * as a constructor argument; Utils is declared as a helper class for the mapping methods.
 */
@Mapper(
        componentModel = MappingConstants.ComponentModel.SPRING,
        uses = {Utils.class},
        injectionStrategy = InjectionStrategy.CONSTRUCTOR
)
public interface ResourceGroupV6Mapper {

    // Renames the DAO's groupName and memory* properties to the DTO's resourceGroup and mem*
    // names. Properties with matching names (groupId, concurrency, cpuSet, cpuRateLimit) are
    // copied by name, as the implementation shows.
    @Mappings({
            @Mapping(target = "resourceGroup", source = "groupName"),
            @Mapping(target = "memLimit", source = "memoryLimit"),
            @Mapping(target = "memSharedQuota", source = "memorySharedQuota"),
            @Mapping(target = "memSpillRatio", source = "memorySpillRatio"),
            @Mapping(target = "memAuditor", expression = "java(io.arenadata.adcc.common.enums.MemoryAuditor.valueOf(dao.getMemoryAuditor()))")
    })
    ResourceGroupConfigV6Dto toResourceGroupConfigDto(ResourceGroupConfigV6DaoDto dao);

    // Entry point for callers holding the base type, such as the list method below; a null
    // argument casts to null and yields null from the V6 method.
    default ResourceGroupConfigV6Dto toResourceGroupConfigDto(ResourceGroupConfigDaoDto daoDto) {
        // The cast is what sends the next call to the V6 overload; passing daoDto unchanged would
        // resolve back to this same method and recurse until the stack overflows.
        ResourceGroupConfigV6DaoDto dao = (ResourceGroupConfigV6DaoDto) daoDto;
        return toResourceGroupConfigDto(dao);
    }

    // The method reference resolves to the base-type overload because the elements are typed as
    // ResourceGroupConfigDaoDto. The result keeps input order and is an unmodifiable list from
    // Stream.toList. It holds null where an element was null and is empty for empty input; a null
    // collection throws NullPointerException.
    default Collection<ResourceGroupConfigV6Dto> toResourceGroupConfigDtos(Collection<ResourceGroupConfigDaoDto> daoDtos) {
        return daoDtos.stream().map(this::toResourceGroupConfigDto).toList();
    }

    // Divides the stored cpu value by 100 as a float, e.g. 250 becomes 2.5, and folds each
    // used/available memory pair into one ResourceGroupMemoryInfoDto in that order; hostName
    // carries over by name.
    @Mappings({
            @Mapping(target = "cpu", expression = "java(dao.getCpu() / 100f)"),
            @Mapping(target = "memory", expression = "java(new ResourceGroupMemoryInfoDto(dao.getMemoryUsed(), dao.getMemoryAvailable()))"),
            @Mapping(target = "memoryQuota", expression = "java(new ResourceGroupMemoryInfoDto(dao.getMemoryQuotaUsed(), dao.getMemoryQuotaAvailable()))"),
            @Mapping(target = "memoryShared", expression = "java(new ResourceGroupMemoryInfoDto(dao.getMemorySharedUsed(), dao.getMemorySharedAvailable()))")

    })
    HostsUsageResourceGroupV6Dto toHostsUsageResourceGroupDto(ResourceGroupPerHostEntityV6 dao);

    // Same cast-and-delegate pattern as the config overload: the cast selects the V6 method, and a
    // non-V6 entity throws ClassCastException.
    default HostsUsageResourceGroupV6Dto toHostsUsageResourceGroupDto(ResourceGroupPerHostEntity daoEntity) {
        return toHostsUsageResourceGroupDto((ResourceGroupPerHostEntityV6) daoEntity);
    }

    // Converts each row in input order into an unmodifiable list; null rows become null entries.
    default Collection<HostsUsageResourceGroupV6Dto> toHostsUsageResourceGroupDtos(Collection<ResourceGroupPerHostEntity> dao) {
        return dao.stream().map(this::toHostsUsageResourceGroupDto).toList();
    }

    // Same cpu and memory rules as the per-host mapping; hostName and segmentId carry over by
    // name.
    @Mappings({
            @Mapping(target = "cpu", expression = "java(dao.getCpu() / 100f)"),
            @Mapping(target = "memory", expression = "java(new ResourceGroupMemoryInfoDto(dao.getMemoryUsed(), dao.getMemoryAvailable()))"),
            @Mapping(target = "memoryQuota", expression = "java(new ResourceGroupMemoryInfoDto(dao.getMemoryQuotaUsed(), dao.getMemoryQuotaAvailable()))"),
            @Mapping(target = "memoryShared", expression = "java(new ResourceGroupMemoryInfoDto(dao.getMemorySharedUsed(), dao.getMemorySharedAvailable()))")

    })
    SegmentsUsageResourceGroupV6Dto toSegmentsUsageResourceGroupDto(ResourceGroupPerSegmentEntityV6 dao);

    // Casts to the V6 segment entity so that the V6 overload is chosen instead of this one.
    default SegmentsUsageResourceGroupV6Dto toSegmentsUsageResourceGroupDto(ResourceGroupPerSegmentEntity daoEntity) {
        return toSegmentsUsageResourceGroupDto((ResourceGroupPerSegmentEntityV6) daoEntity);
    }

    default Collection<SegmentsUsageResourceGroupV6Dto> toSegmentsUsageResourceGroupDtos(Collection<ResourceGroupPerSegmentEntity> dao) {
        return dao.stream().map(this::toSegmentsUsageResourceGroupDto).toList();
    }

    // No explicit mappings: every property, including tags and queueingDuration, is copied by
    // matching name.
    ResourceGroupQueueingCommandV6Dto toResourceGroupQueueingCommandDto(ResourceGroupQueueingCommandV6DaoDto dao);

    // The cast routes to the V6 method above; a queueing command of another subtype throws
    // ClassCastException.
    default ResourceGroupQueueingCommandV6Dto toResourceGroupQueueingCommandDto(ResourceGroupQueueingCommandDaoDto daoDto) {
        return toResourceGroupQueueingCommandDto((ResourceGroupQueueingCommandV6DaoDto) daoDto);
    }

    // Same list rules as the other list methods: input order kept, unmodifiable result, null
    // elements stay null.
    default Collection<ResourceGroupQueueingCommandV6Dto> toResourceGroupQueueingCommandDtos(Collection<ResourceGroupQueueingCommandDaoDto> daoDtos) {
        return daoDtos.stream().map(this::toResourceGroupQueueingCommandDto).toList();
    }
}
