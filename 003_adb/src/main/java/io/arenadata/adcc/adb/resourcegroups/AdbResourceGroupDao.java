/*
 * Each call names the cluster it works on. The calls read status, segment, host and IO statistics
 * for resource groups, list group names and configs, and list queued commands per group. Others
 * move a backend pid's queries to another group or set a single config attribute to a value.
 */
package io.arenadata.adcc.adb.resourcegroups;

import java.util.Collection;
import java.util.Optional;

/**
 * Resource group reads and updates on the cluster that the first argument names.
 */
public interface AdbResourceGroupDao {
    Collection<ResourceGroupStatusEntity> getResourceGroupStatus(int clusterId);

    Collection<ResourceGroupStatusSegmentEntity> getResourceGroupStatusSegments(int clusterId);

    Collection<ResourceGroupStatusHostEntity> getResourceGroupStatusHosts(int clusterId);

    Collection<ResourceGroupIOStatsEntity> getResourceGroupIOStats(int clusterId);

    Collection<String> getResourceGroups(int clusterId);

    boolean reassignQueriesResourceGroup(int clusterId, int pid, String resourceGroup);

    Collection<ResourceGroupConfigDaoDto> getAllResourceGroupByCriteria(int clusterId, ResourceGroupConfigCriteriaDaoDto criteria);

    Optional<ResourceGroupConfigDaoDto> getResourceGroupById(int clusterId, int groupId);

    /**
     * The group is chosen by its numeric id. The criteria object only narrows and orders the
     * queued commands of that group.
     */
    Collection<ResourceGroupQueueingCommandDaoDto> getQueueingCommandsByResourceGroupId(int clusterId, int resourceGroupId, ResourceGroupQueueingCommandsCriteriaDaoDto criteria);

    void updateResourceGroupConfig(int clusterId, String resourceGroup, ResourceGroupConfigAttribute config, Object value);
}
