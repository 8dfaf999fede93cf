/*
 * Top-level response body for the information page, grouping each kind of reported component into
 * one immutable object. Agents and servers come wrapped in LoadRatioWrapDto, so each list travels
 * together with a load ratio aggregated over it. The other component kinds are plain collections.
 * A single ExportCounterDto carries the combined export count. The object is built by one
 * constructor call and exposes only getters, which JSON serialization uses as the property names.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.rest.dto;

import io.arenadata.adcc.common.dto.ExportCounterDto;

import java.util.Collection;

public class InstancesMetadataInfoUIDto {
    private final LoadRatioWrapDto<AgentInstanceMetadataInfo> agents;
    private final Collection<AdbmAgentInstanceMetadataInfo> adbmAgents;
    private final Collection<AdbmCoreMetadataInfo> adbmServers;
    private final LoadRatioWrapDto<ServerInstanceMetadataInfo> servers;
    private final Collection<UIServerInstanceMetadataInfo> uiServers;
    private final Collection<SchedulerInstanceMetadataInfo> schedulers;
    private final Collection<PxfServiceInstanceMetadataInfo> pxfServices;
    /**
     * Scheduler entries also carry their own ExportCounterDto. This field holds a separate
     * combined figure, supplied by whoever constructs the object.
     */
    private final ExportCounterDto aggregatedExportCount;

    public LoadRatioWrapDto<AgentInstanceMetadataInfo> getAgents() {
        return agents;
    }

    public Collection<AdbmAgentInstanceMetadataInfo> getAdbmAgents() {
        return adbmAgents;
    }

    public Collection<AdbmCoreMetadataInfo> getAdbmServers() {
        return adbmServers;
    }

    public LoadRatioWrapDto<ServerInstanceMetadataInfo> getServers() {
        return servers;
    }

    public Collection<UIServerInstanceMetadataInfo> getUiServers() {
        return uiServers;
    }

    public Collection<SchedulerInstanceMetadataInfo> getSchedulers() {
        return schedulers;
    }

    public Collection<PxfServiceInstanceMetadataInfo> getPxfServices() {
        return pxfServices;
    }

    public ExportCounterDto getAggregatedExportCount() {
        return aggregatedExportCount;
    }

    /**
     * Stores each argument as given, with no copying and no null checks. The getters therefore
     * return the same collection objects the caller passed in, and any argument may be null as far
     * as this class is concerned.
     */
    public InstancesMetadataInfoUIDto(final LoadRatioWrapDto<AgentInstanceMetadataInfo> agents,
                                      final Collection<AdbmAgentInstanceMetadataInfo> adbmAgents,
                                      final Collection<AdbmCoreMetadataInfo> adbmServers,
                                      final LoadRatioWrapDto<ServerInstanceMetadataInfo> servers,
                                      final Collection<UIServerInstanceMetadataInfo> uiServers,
                                      final Collection<SchedulerInstanceMetadataInfo> schedulers,
                                      final Collection<PxfServiceInstanceMetadataInfo> pxfServices,
                                      final ExportCounterDto aggregatedExportCount) {
        this.agents = agents;
        this.adbmAgents = adbmAgents;
        this.adbmServers = adbmServers;
        this.servers = servers;
        this.uiServers = uiServers;
        this.schedulers = schedulers;
        this.pxfServices = pxfServices;
        this.aggregatedExportCount = aggregatedExportCount;
    }
}
