package io.arenadata.adcc.ui.resourcegroups;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandDaoDto;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerHostEntity;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerSegmentEntity;
import io.arenadata.adcc.ui.resourcegroups.commands.ResourceGroupQueueingCommandsCriteriaDto;

import java.util.Collection;

/**
 * Usage and queue of one resource group of a cluster. The results are version-specific subtypes;
 * the controller of the cluster's version maps them.
 */
public interface ResourceGroupService {

    /**
     * The latest usage per host, as the resource-group statistic job stored it.
     */
    Collection<ResourceGroupPerHostEntity> getHostsUsage(int clusterId, int groupId);

    /**
     * The latest usage per segment, as the resource-group statistic job stored it.
     */
    Collection<ResourceGroupPerSegmentEntity> getSegmentsUsage(int clusterId, int groupId);

    /**
     * The commands waiting in the group now, read from the cluster.
     */
    Collection<ResourceGroupQueueingCommandDaoDto> getQueueingCommands(int clusterId, int groupId,
                                                                       ResourceGroupQueueingCommandsCriteriaDto criteria);
}
