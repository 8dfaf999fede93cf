/*
 * Implements the field-level conversions declared in ResourceGroupV6Mapper, one method per V6
 * source type; the interface's default overloads and list methods cast and delegate into these.
 * Every method returns null for a null source. The config and queueing DTOs are filled through
 * setters on a no-argument instance. The two usage DTOs are built through constructors whose
 * argument order must match the DTO declarations. As a @Component, it is the bean supplied
 * wherever ResourceGroupV6Mapper is requested.
 */
package io.arenadata.adcc.ui.v6.resourcegroups;

import io.arenadata.adcc.adb.v6.ResourceGroupConfigV6DaoDto;
import io.arenadata.adcc.adb.v6.ResourceGroupQueueingCommandV6DaoDto;
import io.arenadata.adcc.common.enums.MemoryAuditor;
import io.arenadata.adcc.metricdb.v6.ResourceGroupPerHostEntityV6;
import io.arenadata.adcc.metricdb.v6.ResourceGroupPerSegmentEntityV6;
import io.arenadata.adcc.ui.resourcegroups.dto.ResourceGroupMemoryInfoDto;
import io.arenadata.adcc.ui.v6.resourcegroups.dto.HostsUsageResourceGroupV6Dto;
import io.arenadata.adcc.ui.v6.resourcegroups.dto.ResourceGroupConfigV6Dto;
import io.arenadata.adcc.ui.v6.resourcegroups.dto.ResourceGroupQueueingCommandV6Dto;
import io.arenadata.adcc.ui.v6.resourcegroups.dto.SegmentsUsageResourceGroupV6Dto;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ResourceGroupV6MapperImpl implements ResourceGroupV6Mapper {

    @Override
    public ResourceGroupConfigV6Dto toResourceGroupConfigDto(ResourceGroupConfigV6DaoDto dao) {
        if (dao == null) {
            return null;
        }

        ResourceGroupConfigV6Dto resourceGroupConfigV6Dto = new ResourceGroupConfigV6Dto();

        // groupName and the memory* getters feed renamed setters; the remaining fields share names
        // on both sides.
        resourceGroupConfigV6Dto.setResourceGroup(dao.getGroupName());
        resourceGroupConfigV6Dto.setMemLimit(dao.getMemoryLimit());
        resourceGroupConfigV6Dto.setMemSharedQuota(dao.getMemorySharedQuota());
        resourceGroupConfigV6Dto.setMemSpillRatio(dao.getMemorySpillRatio());
        resourceGroupConfigV6Dto.setGroupId(dao.getGroupId());
        resourceGroupConfigV6Dto.setConcurrency(dao.getConcurrency());
        resourceGroupConfigV6Dto.setCpuSet(dao.getCpuSet());
        resourceGroupConfigV6Dto.setCpuRateLimit(dao.getCpuRateLimit());
        // Enum.valueOf needs the exact constant name. An unknown auditor string throws
        // IllegalArgumentException and a null one throws NullPointerException, so one such row
        // aborts the whole list conversion.
        resourceGroupConfigV6Dto.setMemAuditor(MemoryAuditor.valueOf(dao.getMemoryAuditor()));

        return resourceGroupConfigV6Dto;
    }

    @Override
    public HostsUsageResourceGroupV6Dto toHostsUsageResourceGroupDto(ResourceGroupPerHostEntityV6 dao) {
        if (dao == null) {
            return null;
        }

        String hostName = null;
        hostName = dao.getHostName();

        // Float division by 100f keeps fractions, e.g. 250 gives 2.5f and 5 gives 0.05f.
        float cpu = dao.getCpu() / 100f;

        // Each ResourceGroupMemoryInfoDto takes the used amount first and the available amount
        // second; the same order is kept for the quota and shared pairs below.
        ResourceGroupMemoryInfoDto memory = new ResourceGroupMemoryInfoDto(dao.getMemoryUsed(), dao.getMemoryAvailable());

        ResourceGroupMemoryInfoDto memoryQuota = new ResourceGroupMemoryInfoDto(dao.getMemoryQuotaUsed(), dao.getMemoryQuotaAvailable());

        ResourceGroupMemoryInfoDto memoryShared = new ResourceGroupMemoryInfoDto(dao.getMemorySharedUsed(), dao.getMemorySharedAvailable());

        // Arguments are positional: hostName, cpu, then the three memory pairs in the order
        // memory, quota, shared.
        HostsUsageResourceGroupV6Dto hostsUsageResourceGroupV6Dto = new HostsUsageResourceGroupV6Dto(hostName, cpu, memory, memoryQuota, memoryShared);

        return hostsUsageResourceGroupV6Dto;
    }

    @Override
    public SegmentsUsageResourceGroupV6Dto toSegmentsUsageResourceGroupDto(ResourceGroupPerSegmentEntityV6 dao) {
        if (dao == null) {
            return null;
        }

        // The null and 0 starting values are overwritten straight away; segmentId is a primitive
        // int, so the DTO receives a number rather than null.
        String hostName = null;
        int segmentId = 0;
        hostName = dao.getHostName();
        segmentId = dao.getSegmentId();

        float cpu = dao.getCpu() / 100f;

        ResourceGroupMemoryInfoDto memory = new ResourceGroupMemoryInfoDto(dao.getMemoryUsed(), dao.getMemoryAvailable());

        ResourceGroupMemoryInfoDto memoryQuota = new ResourceGroupMemoryInfoDto(dao.getMemoryQuotaUsed(), dao.getMemoryQuotaAvailable());

        ResourceGroupMemoryInfoDto memoryShared = new ResourceGroupMemoryInfoDto(dao.getMemorySharedUsed(), dao.getMemorySharedAvailable());

        // Same positional order as the host DTO, with segmentId inserted right after hostName.
        SegmentsUsageResourceGroupV6Dto segmentsUsageResourceGroupV6Dto =
                new SegmentsUsageResourceGroupV6Dto(
                        hostName,
                        segmentId,
                        cpu,
                        memory,
                        memoryQuota,
                        memoryShared
                );

        return segmentsUsageResourceGroupV6Dto;
    }

    @Override
    public ResourceGroupQueueingCommandV6Dto toResourceGroupQueueingCommandDto(ResourceGroupQueueingCommandV6DaoDto dao) {
        if (dao == null) {
            return null;
        }

        // Unlike the usage DTOs, this one is filled through setters, so field order does not
        // matter here.
        ResourceGroupQueueingCommandV6Dto resourceGroupQueueingCommandV6Dto = new ResourceGroupQueueingCommandV6Dto();

        resourceGroupQueueingCommandV6Dto.setDatabase(dao.getDatabase());
        resourceGroupQueueingCommandV6Dto.setSessionId(dao.getSessionId());
        resourceGroupQueueingCommandV6Dto.setPid(dao.getPid());
        resourceGroupQueueingCommandV6Dto.setUsername(dao.getUsername());
        resourceGroupQueueingCommandV6Dto.setCommand(dao.getCommand());
        // Tags are copied into a new LinkedHashMap, which keeps the source's iteration order and
        // keeps later edits on either map from reaching the other. When the DAO has no tags, the
        // setter is skipped and the DTO keeps whatever default it starts with.
        Map<String, String> map = dao.getTags();
        if (map != null) {
            resourceGroupQueueingCommandV6Dto.setTags(new LinkedHashMap<String, String>(map));
        }
        resourceGroupQueueingCommandV6Dto.setQueueingDuration(dao.getQueueingDuration());

        return resourceGroupQueueingCommandV6Dto;
    }
}
