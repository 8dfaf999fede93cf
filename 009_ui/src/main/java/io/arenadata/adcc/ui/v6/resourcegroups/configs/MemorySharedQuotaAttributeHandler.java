/*
 * Registers the memory shared quota attribute for ADB 6 resource groups. It pairs the attribute
 * with its audit field and with getters for the stored and requested values, and adds no check, so
 * the inherited validate applies.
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
public class MemorySharedQuotaAttributeHandler extends AbstractResourceGroupConfigAttributeHandler<ResourceGroupConfigV6DaoDto, UpdateRequestResourceGroupV6Dto> {

    // As a bean, it reaches ResourceGroupConfigV6Handler and the audit aspect, which keep it only
    // if its attribute lists ADB_6.
    public MemorySharedQuotaAttributeHandler() {
        super(ResourceGroupConfigAttribute.MEMORY_SHARED_QUOTA,
            AuditOperationFields.RESOURCE_GROUP_MEMORY_SHARED_QUOTA,
            ResourceGroupConfigV6DaoDto::getMemorySharedQuota,
            UpdateRequestResourceGroupV6Dto::getMemSharedQuota
        );
    }

}
