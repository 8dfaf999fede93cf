/*
 * Applies a configuration update to one ADB 7 resource group, attribute by attribute, through the
 * ADB 7 attribute handlers. update reads the current config, lets every handler validate the
 * request and returns early when nothing differs. Otherwise it has each handler write its
 * attribute while collecting completed changes, and reverts those changes if any step fails.
 * Helpers such as getResourceGroupById, updateRgConfigAttributeValues and revertUpdatedAttributes
 * come from ResourceGroupConfigHandlerSupport.
 */
package io.arenadata.adcc.ui.v7.resourcegroups.configs;

import io.arenadata.adcc.adb.resourcegroups.AdbResourceGroupDao;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.adb.v7.ResourceGroupConfigV7DaoDto;
import io.arenadata.adcc.querydb.resourcegroups.audit.ResourceGroupConfigAuditDao;
import io.arenadata.adcc.ui.resourcegroups.configs.ResourceGroupConfigAttributeHandler;
import io.arenadata.adcc.ui.resourcegroups.configs.ResourceGroupConfigHandler;
import io.arenadata.adcc.ui.resourcegroups.configs.ResourceGroupConfigHandlerSupport;
import io.arenadata.adcc.ui.resourcegroups.dto.UpdateRequestResourceGroupDto;
import io.arenadata.adcc.ui.v7.resourcegroups.dto.UpdateRequestResourceGroupV7Dto;
import io.arenadata.common.StorageVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ResourceGroupConfigV7Handler
        extends ResourceGroupConfigHandlerSupport implements ResourceGroupConfigHandler {

    private static final Logger log = LoggerFactory.getLogger(ResourceGroupConfigV7Handler.class);

    public ResourceGroupConfigV7Handler(final AdbResourceGroupDao adbDao,
                                        final ResourceGroupConfigAuditDao resourceGroupConfigAuditDao,
                                        final Collection<ResourceGroupConfigAttributeHandler> handlers) {
        // Handlers are keyed by attribute. Collectors.toMap throws IllegalStateException on a
        // duplicate key, so two ADB 7 handlers for the same attribute make bean creation fail.
        super(adbDao, resourceGroupConfigAuditDao, handlers.stream()
                .filter(handler -> handler.getAttribute().getSupportedVersions().contains(StorageVersion.ADB_7))
                .collect(Collectors.toMap(ResourceGroupConfigAttributeHandler::getAttribute, Function.identity())));
    }

    @Override
    public Set<StorageVersion> getSupportedVersions() {
        return Set.of(StorageVersion.ADB_7);
    }

    @Override
    public Optional<ResourceGroupConfigDaoDto> update(int clusterId, int groupId, String username,
                                                      UpdateRequestResourceGroupDto updateRequestResourceGroupDto) {
        // Only the V7 request type is accepted; any other subtype falls through to the
        // IllegalStateException below.
        if (updateRequestResourceGroupDto instanceof UpdateRequestResourceGroupV7Dto updateRequestResourceGroupV7Dto) {
            Collection<ResourceGroupConfigAttributeHandler> handlers = getSupportedHandlers();

            // The cast expects the V7 config shape for this cluster; any other returned type fails
            // here with ClassCastException.
            ResourceGroupConfigV7DaoDto currentResourceGroupConfigDaoDto =
                    (ResourceGroupConfigV7DaoDto) getResourceGroupById(clusterId, groupId);

            // All handlers validate before any write, so one invalid attribute rejects the request
            // with nothing changed.
            handlers.forEach(handler -> handler.validate(currentResourceGroupConfigDaoDto, updateRequestResourceGroupDto));

            // When nothing differs, the current config is returned, and no write or revert
            // happens.
            if (!updateRequestResourceGroupV7Dto.areThereChanges(currentResourceGroupConfigDaoDto)) {
                return Optional.of(currentResourceGroupConfigDaoDto);
            }

            // Passed to each update step and, on failure, to revertUpdatedAttributes, so only the
            // changes collected here are undone.
            Collection<CompletedRgConfigAttrValue> completedRgAttrValues = new ArrayList<>();
            try {
                handlers.forEach(handler -> updateRgConfigAttributeValues(
                        handler,
                        new UpdateRgConfigAttrDto(username, clusterId, groupId, currentResourceGroupConfigDaoDto.getGroupName()),
                        currentResourceGroupConfigDaoDto,
                        updateRequestResourceGroupV7Dto,
                        completedRgAttrValues));

                // The config is read again so that the result reflects the values after all
                // writes.
                return Optional.of(getResourceGroupById(clusterId, groupId));
            } catch (Exception e) {
                log.error("Couldn't alter resource group config attribute value", e);
                revertUpdatedAttributes(completedRgAttrValues);
                // Any failure surfaces as IllegalArgumentException carrying the original message
                // and cause, after the revert attempt.
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        } else {
            throw new IllegalStateException("Wrong request to update resource group configuration for cluster %d"
                    .formatted(clusterId));
        }
    }
}
