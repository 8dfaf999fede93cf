/*
 * A contract for reading and changing resource group configuration within one cluster, identified
 * by cluster id. It lists groups by criteria, fetches one group by id, and updates one group on
 * behalf of a named user. Every method returns DAO-level DTOs.
 */
package io.arenadata.adcc.ui.resourcegroups;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.ui.resourcegroups.dto.ResourceGroupConfigCriteriaDto;
import io.arenadata.adcc.ui.resourcegroups.dto.UpdateRequestResourceGroupDto;

import java.util.Collection;

public interface ResourceGroupConfigService {

    Collection<ResourceGroupConfigDaoDto> getAll(int clusterId, ResourceGroupConfigCriteriaDto criteriaDto);

    ResourceGroupConfigDaoDto get(int clusterId, int groupId);

    ResourceGroupConfigDaoDto update(
            int clusterId,
            int groupId,
            String username,
            UpdateRequestResourceGroupDto updateRequestResourceGroupDto);
}
