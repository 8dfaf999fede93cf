package io.arenadata.adcc.adb.resourcegroups;

import java.util.Collection;
import java.util.Optional;

/**
 * Resource group reads and updates on the cluster. Each call takes the storage version, because
 * attributes and columns differ between ADB 6 and ADB 7.
 */
public interface AdbResourceGroupDao {
    Collection<ResourceGroupStatusEntity> getResourceGroupStatus(int schemaVersion);

    Collection<ResourceGroupStatusSegmentEntity> getResourceGroupStatusSegments(int schemaVersion);

    Collection<ResourceGroupStatusHostEntity> getResourceGroupStatusHosts(int schemaVersion);

    Collection<ResourceGroupIOStatsEntity> getResourceGroupIOStats(int clusterId);

    Collection<String> getResourceGroups(int schemaVersion);

    boolean reassignQueriesResourceGroup(int schemaVersion, int segment, String queryIds);

    Collection<ResourceGroupConfigDaoDto> getAllResourceGroupByCriteria(int schemaVersion, ResourceGroupConfigCriteriaDaoDto criteria);

    Optional<ResourceGroupConfigDaoDto> getResourceGroupById(int version, int groupId);

    Collection<ResourceGroupQueueingCommandDaoDto> getQueueingCommandsByResourceGroupId(int version, int resourceGroupId, ResourceGroupQueueingCommandsCriteriaDaoDto criteria);

    void updateResourceGroupConfig(int version, String resourceGroup, ResourceGroupConfigAttribute config, Object value);
}
