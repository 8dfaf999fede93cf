/*
 * Registers the memory spill ratio attribute for ADB 6 resource groups, pairing it with its audit
 * field and with getters for the stored and requested values.
 */
package io.arenadata.adcc.ui.v6.resourcegroups.configs;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigAttribute;
import io.arenadata.adcc.adb.v6.ResourceGroupConfigV6DaoDto;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.ui.resourcegroups.configs.AbstractResourceGroupConfigAttributeHandler;
import io.arenadata.adcc.ui.v6.resourcegroups.dto.UpdateRequestResourceGroupV6Dto;

import org.springframework.stereotype.Component;

@SuppressWarnings({"CheckReturnValue", "WeakerAccess"})
@Component
public class MemorySpillRatioAttributeHandler extends AbstractResourceGroupConfigAttributeHandler<ResourceGroupConfigV6DaoDto, UpdateRequestResourceGroupV6Dto> {

    // Its zero-limit rule is checked in MemoryLimitAttributeHandler, and
    // ResourceGroupConfigV6Handler decides whether this handler writes before or after the memory
    // limit handler.
    public MemorySpillRatioAttributeHandler() {
        super(ResourceGroupConfigAttribute.MEMORY_SPILL_RATIO,
            AuditOperationFields.RESOURCE_GROUP_MEMORY_SPILL_RATIO,
            ResourceGroupConfigV6DaoDto::getMemorySpillRatio,
            UpdateRequestResourceGroupV6Dto::getMemSpillRatio
        );
    }

}
