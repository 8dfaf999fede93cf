package io.arenadata.adcc.ui.resourcegroups.configs;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.ui.resourcegroups.dto.UpdateRequestResourceGroupDto;
import io.arenadata.common.StorageVersionDependent;

import java.util.Optional;

/**
 * Implementations depend on the storage version; the primary proxy chooses one for each cluster.
 */
public interface ResourceGroupConfigHandler extends StorageVersionDependent {

    /**
     * Try update ResourceGroup config and create one audit record for each modified attribute
     *
     * @return ResourceGroupConfigDaoDto with new values or empty if not present
     */
    Optional<ResourceGroupConfigDaoDto> update(
        final int clusterId,
        final int groupId,
        final String username,
        final UpdateRequestResourceGroupDto updateRequestResourceGroupDto);
}
