/*
 * Binds the MEMORY_LIMIT_MB attribute to its audit field. The current value is read with
 * getMemoryLimit on the stored config and the requested value with getMemLimit on the update
 * request; this pairing is the only link between the two differently named fields.
 */
package io.arenadata.adcc.ui.v7.resourcegroups.configs;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigAttribute;
import io.arenadata.adcc.adb.v7.ResourceGroupConfigV7DaoDto;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.ui.resourcegroups.configs.AbstractResourceGroupConfigAttributeHandler;
import io.arenadata.adcc.ui.v7.resourcegroups.dto.UpdateRequestResourceGroupV7Dto;

import org.springframework.stereotype.Component;

@Component
public class MemoryLimitMbAttributeHandler extends
        AbstractResourceGroupConfigAttributeHandler<ResourceGroupConfigV7DaoDto, UpdateRequestResourceGroupV7Dto> {
    public MemoryLimitMbAttributeHandler() {
        super(ResourceGroupConfigAttribute.MEMORY_LIMIT_MB,
                AuditOperationFields.RESOURCE_GROUP_MEMORY_LIMIT,
                ResourceGroupConfigV7DaoDto::getMemoryLimit,
                UpdateRequestResourceGroupV7Dto::getMemLimit);
    }
}
