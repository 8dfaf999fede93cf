package io.arenadata.adcc.ui.resourcegroups;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandDaoDto;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupCriteriaDto;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerHostEntity;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerSegmentEntity;
import io.arenadata.adcc.ui.resourcegroups.commands.ResourceGroupCommandUIDto;
import io.arenadata.adcc.ui.resourcegroups.commands.ResourceGroupCommandsCriteriaDto;
import io.arenadata.adcc.ui.resourcegroups.commands.ResourceGroupQueueingCommandsCriteriaDto;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupCountersDto;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupMetricType;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupMetrics;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupMetricsCriteriaDto;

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

    /**
     * The groups of the cluster with their counters, as the resource-group statistic job stored them
     * last.
     */
    ClusterResourceGroupsUiDto getResourceGroups(int clusterId, ResourceGroupCriteriaDto criteria);

    /**
     * The counters of the given groups over the range, one series per group and counter.
     */
    ResourceGroupCountersDto getCounters(int clusterId, ResourceGroupMetricsCriteriaDto criteria);

    /**
     * One series per group of the metric over the range; none when the cluster's version has no
     * such metric.
     */
    Collection<ResourceGroupMetrics> getMetrics(int clusterId, ResourceGroupMetricType metricType,
                                                ResourceGroupMetricsCriteriaDto criteria);

    /**
     * The commands the collector stored for the group.
     */
    Collection<ResourceGroupCommandUIDto> getCommands(int clusterId, int groupId, ResourceGroupCommandsCriteriaDto criteria);
}
