/*
 * Routes resource group updates to a handler that depends on the storage version. As the primary
 * bean, it is the one injected where a ResourceGroupConfigHandler is needed, and it delegates
 * update through the inherited applyForCluster to the candidate chosen using the cluster id.
 */
package io.arenadata.adcc.ui.resourcegroups.configs;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.ui.resourcegroups.dto.UpdateRequestResourceGroupDto;
import io.arenadata.common.ComponentProxySupport;
import io.arenadata.common.StorageVersionProvider;

import java.util.Collection;
import java.util.Optional;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component
@Primary
public class ResourceGroupConfigProxy extends ComponentProxySupport<ResourceGroupConfigHandler>
    implements ResourceGroupConfigHandler {

    public ResourceGroupConfigProxy(final StorageVersionProvider versionProvider,
                                    final Collection<ResourceGroupConfigHandler> candidates) {
        super(versionProvider, candidates);
    }

    @Override
    public Optional<ResourceGroupConfigDaoDto> update(int clusterId, int groupId, String username,
                                                      UpdateRequestResourceGroupDto updateRequestResourceGroupDto) {
        // The outer Optional from applyForCluster is unwrapped; when it is empty the result is an
        // empty Optional, the same as when the group is absent.
        return applyForCluster(
            clusterId,
            handler -> handler.update(clusterId, groupId, username, updateRequestResourceGroupDto)
        ).orElse(Optional.empty());
    }
}
