/*
 * Implements ResourceGroupV7Mapper field by field. Each method returns null for a null source.
 * Otherwise it builds the DTO either through setters, for configs and queueing commands, or
 * through a positional constructor, for host and segment usage. The interface's default overloads
 * and collection helpers reach these methods after downcasting, so a null in an input collection
 * becomes a null entry in the resulting list.
 */
package io.arenadata.adcc.ui.v7.resourcegroups;

import io.arenadata.adcc.adb.v7.ResourceGroupConfigV7DaoDto;
import io.arenadata.adcc.adb.v7.ResourceGroupQueueingCommandV7DaoDto;
import io.arenadata.adcc.metricdb.v7.ResourceGroupPerHostEntityV7;
import io.arenadata.adcc.metricdb.v7.ResourceGroupPerSegmentEntityV7;
import io.arenadata.adcc.ui.v7.resourcegroups.dto.HostsUsageResourceGroupV7Dto;
import io.arenadata.adcc.ui.v7.resourcegroups.dto.ResourceGroupConfigV7Dto;
import io.arenadata.adcc.ui.v7.resourcegroups.dto.ResourceGroupQueueingCommandV7Dto;
import io.arenadata.adcc.ui.v7.resourcegroups.dto.SegmentsUsageResourceGroupV7Dto;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ResourceGroupV7MapperImpl implements ResourceGroupV7Mapper {

    @Override
    public ResourceGroupConfigV7Dto toResourceGroupConfigDto(ResourceGroupConfigV7DaoDto dao) {
        // Null in gives null out; the list helpers keep such nulls as list entries.
        if (dao == null) {
            return null;
        } 
        
        ResourceGroupConfigV7Dto resourceGroupConfigV7Dto = new ResourceGroupConfigV7Dto();
        
        // These two lines carry the renames declared on the interface: groupName goes to
        // resourceGroup and memoryLimit goes to memLimit.
        resourceGroupConfigV7Dto.setResourceGroup(dao.getGroupName());
        resourceGroupConfigV7Dto.setMemLimit(dao.getMemoryLimit());
        // The remaining fields share names with the source and are copied directly.
        resourceGroupConfigV7Dto.setGroupId(dao.getGroupId());
        resourceGroupConfigV7Dto.setConcurrency(dao.getConcurrency());
        resourceGroupConfigV7Dto.setCpuSet(dao.getCpuSet());
        resourceGroupConfigV7Dto.setCpuMaxPercent(dao.getCpuMaxPercent());
        resourceGroupConfigV7Dto.setCpuWeight(dao.getCpuWeight());
        resourceGroupConfigV7Dto.setMinCost(dao.getMinCost());
        
        return resourceGroupConfigV7Dto;
    }

    @Override
    public HostsUsageResourceGroupV7Dto toHostsUsageResourceGroupDto(ResourceGroupPerHostEntityV7 dao) {
        if ( dao == null ) {
            return null;
        }

        // The defaults are placeholders; both locals are overwritten before the constructor call.
        String hostName = null;
        long memoryUsage = 0L;

        hostName = dao.getHostName();
        memoryUsage = dao.getMemoryUsage();
        // Float division, e.g. 250 yields 2.5f; this matches the expression declared on the
        // interface.
        float cpuUsage = dao.getCpuUsage() / 100f;
        

        // The arguments are positional, so their order (host name, CPU, memory) must match the DTO
        // constructor's parameter order.
        HostsUsageResourceGroupV7Dto hostsUsageResourceGroupV7Dto = new HostsUsageResourceGroupV7Dto( hostName, cpuUsage, memoryUsage );

        return hostsUsageResourceGroupV7Dto;
    }

    @Override
    public SegmentsUsageResourceGroupV7Dto toSegmentsUsageResourceGroupDto(ResourceGroupPerSegmentEntityV7 dao) {
        if ( dao == null ) {
            return null;
        }

        String hostName = null;
        int segmentId = 0;
        long vmemUsage = 0L;

        // All three locals receive their real values here, so the defaults above never reach the
        // DTO.
        hostName = dao.getHostName();
        segmentId = dao.getSegmentId();
        vmemUsage = dao.getVmemUsage();

        // The constructor arguments are ordered host name, segment id, vmem usage and must stay
        // aligned with the DTO's parameters.
        SegmentsUsageResourceGroupV7Dto segmentsUsageResourceGroupV7Dto = new SegmentsUsageResourceGroupV7Dto( hostName, segmentId, vmemUsage );
        return segmentsUsageResourceGroupV7Dto;
    }

    @Override
    public ResourceGroupQueueingCommandV7Dto toResourceGroupQueueingCommandDto(ResourceGroupQueueingCommandV7DaoDto dao) {
        if ( dao == null ) {
            return null;
        }

        ResourceGroupQueueingCommandV7Dto resourceGroupQueueingCommandV7Dto = new ResourceGroupQueueingCommandV7Dto();

        resourceGroupQueueingCommandV7Dto.setDatabase(dao.getDatabase());
        resourceGroupQueueingCommandV7Dto.setSessionId(dao.getSessionId());
        resourceGroupQueueingCommandV7Dto.setPid(dao.getPid());
        resourceGroupQueueingCommandV7Dto.setUsername(dao.getUsername());
        resourceGroupQueueingCommandV7Dto.setCommand(dao.getCommand());
        
        // Tags are copied into a new LinkedHashMap, so the DTO does not hold the source map
        // itself, and the source's iteration order is kept. A null map skips the setter, leaving
        // tags at the DTO's own default.
        Map<String, String> map = dao.getTags();
        if ( map != null ) {
            resourceGroupQueueingCommandV7Dto.setTags( new LinkedHashMap<String, String>( map ) );
        }

        return resourceGroupQueueingCommandV7Dto;
    }
}
