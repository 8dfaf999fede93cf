/*
 * Applies an update request to one ADB 6 resource group, one attribute at a time, through the
 * attribute handlers that declare ADB_6 support. update loads the current configuration, orders
 * the handlers, and lets every handler validate before anything is written. If nothing differs it
 * skips writing; otherwise it writes each attribute in turn and reverts the ones already written
 * when a later step fails. The order only matters for the memory limit and spill ratio handlers.
 */
package io.arenadata.adcc.ui.v6.resourcegroups.configs;

import io.arenadata.adcc.adb.resourcegroups.AdbResourceGroupDao;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigAttribute;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.adb.v6.ResourceGroupConfigV6DaoDto;
import io.arenadata.adcc.querydb.resourcegroups.audit.ResourceGroupConfigAuditDao;
import io.arenadata.adcc.ui.resourcegroups.configs.ResourceGroupConfigAttributeHandler;
import io.arenadata.adcc.ui.resourcegroups.configs.ResourceGroupConfigHandler;
import io.arenadata.adcc.ui.resourcegroups.configs.ResourceGroupConfigHandlerSupport;
import io.arenadata.adcc.ui.resourcegroups.dto.UpdateRequestResourceGroupDto;
import io.arenadata.adcc.ui.v6.resourcegroups.dto.UpdateRequestResourceGroupV6Dto;
import io.arenadata.common.StorageVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ResourceGroupConfigV6Handler extends ResourceGroupConfigHandlerSupport implements ResourceGroupConfigHandler {

    private static final Logger log = LoggerFactory.getLogger(ResourceGroupConfigV6Handler.class);

    public ResourceGroupConfigV6Handler(AdbResourceGroupDao adbDao,
                                        ResourceGroupConfigAuditDao resourceGroupConfigAuditDao,
                                        Collection<ResourceGroupConfigAttributeHandler> handlers) {
        // Collectors.toMap throws IllegalStateException on a duplicate key, so two ADB_6 handlers
        // for the same attribute prevent this bean from being created.
        super(adbDao,
            resourceGroupConfigAuditDao,
            handlers.stream().filter(handler -> handler.getAttribute().getSupportedVersions().contains(StorageVersion.ADB_6)).collect(Collectors.toMap(ResourceGroupConfigAttributeHandler::getAttribute, Function.identity()))
        );
    }

    @Override
    public Set<StorageVersion> getSupportedVersions() {
        return Set.of(StorageVersion.ADB_6);
    }

    @Override
    public Optional<ResourceGroupConfigDaoDto> update(int clusterId,
                                                      int groupId,
                                                      String username,
                                                      UpdateRequestResourceGroupDto updateRequestResourceGroupDto) {
        // Only the V6 request type is accepted; any other type, and null, fails the instanceof and
        // ends in the IllegalStateException below.
        if (updateRequestResourceGroupDto instanceof UpdateRequestResourceGroupV6Dto updateRequestResourceGroupV6Dto) {
            ResourceGroupConfigV6DaoDto currentResourceGroupConfigDaoDto = (ResourceGroupConfigV6DaoDto) getResourceGroupById(clusterId, groupId);

            var handlers = getSupportedHandlers().stream()
                .sorted(createHandlerComparator(currentResourceGroupConfigDaoDto, updateRequestResourceGroupV6Dto))
                .toList();

            // Validation runs outside the try block, so a rejected request throws its own
            // IllegalArgumentException unchanged and nothing is reverted.
            handlers.forEach(handler -> handler.validate(currentResourceGroupConfigDaoDto, updateRequestResourceGroupDto));

            if (!updateRequestResourceGroupV6Dto.areThereChanges(currentResourceGroupConfigDaoDto)) {
                return Optional.of(currentResourceGroupConfigDaoDto);
            }

            // Created before the try block so the catch can pass whatever was recorded so far to
            // revertUpdatedAttributes.
            Collection<CompletedRgConfigAttrValue> completedRgAttrValues = new ArrayList<>(); // for rollback in case of error
            try {
                UpdateRgConfigAttrDto updateRgConfigAttrDto = new UpdateRgConfigAttrDto(username, clusterId, groupId, currentResourceGroupConfigDaoDto.getGroupName());

                handlers.forEach(handler -> updateRgConfigAttributeValues(handler, updateRgConfigAttrDto, currentResourceGroupConfigDaoDto, updateRequestResourceGroupV6Dto, completedRgAttrValues));
                // The group is read again after the writes, so the result reflects the stored
                // state rather than the request.
                return Optional.of(getResourceGroupById(clusterId, groupId));
            } catch (Exception e) {
                log.error("Couldn't alter resource group config attribute value", e);
                revertUpdatedAttributes(completedRgAttrValues);
                // Any failure from a handler write is rethrown as IllegalArgumentException with
                // the original message and cause, after the revert.
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }

        throw new IllegalStateException("Wrong request to update resource group configuration for cluster %d".formatted(clusterId));

    }

    protected Comparator<ResourceGroupConfigAttributeHandler> createHandlerComparator(ResourceGroupConfigV6DaoDto current,
                                                                                      UpdateRequestResourceGroupV6Dto dto) {
        return new MemoryComparator(dto);
    }

    /**
     * Traced for the two memory handlers: when the request sets the limit to 0, compare(spill,
     * limit) gives 1 * -1 = -1, so the spill ratio is written first. For any other limit,
     * including none, it gives -1 * -1 = 1, so the limit is written first. With a zero limit,
     * validation has already required an effective ratio of 0, so the ratio reaches 0 before the
     * limit does.
     */
    @AllArgsConstructor
    private static class MemoryComparator implements Comparator<ResourceGroupConfigAttributeHandler> {
        private static final Set<ResourceGroupConfigAttribute> attributesToCheck = Set.of(ResourceGroupConfigAttribute.MEMORY_LIMIT, ResourceGroupConfigAttribute.MEMORY_SPILL_RATIO);
        private final UpdateRequestResourceGroupV6Dto dto;

        @Override
        public int compare(ResourceGroupConfigAttributeHandler handler1, ResourceGroupConfigAttributeHandler handler2) {
            // Two handlers that are neither the memory limit nor the spill ratio handler compare
            // as equal.
            if (!attributesToCheck.contains(handler1.getAttribute()) && !attributesToCheck.contains(handler2.getAttribute())) {
                return 0;
            }

            int emptyMemLimit = dto.getMemLimit() != null && dto.getMemLimit() == 0 ? 1 : -1;
            int coefficient = handler1.getAttribute() == ResourceGroupConfigAttribute.MEMORY_SPILL_RATIO ? -1 : 1;
            return emptyMemLimit * coefficient;
        }
    }

}
