/*
 * Binds the CPU_MAX_PERCENT attribute of an ADB 7 resource group to its audit field, to the getter
 * that reads the current value from the stored config and to the getter that reads the requested
 * value from the update request. The shared base class does the rest.
 */
package io.arenadata.adcc.ui.v7.resourcegroups.configs;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigAttribute;
import io.arenadata.adcc.adb.v7.ResourceGroupConfigV7DaoDto;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.ui.resourcegroups.configs.AbstractResourceGroupConfigAttributeHandler;
import io.arenadata.adcc.ui.v7.resourcegroups.dto.UpdateRequestResourceGroupV7Dto;

import org.springframework.stereotype.Component;

@Component
public class CpuMaxPercentAttributeHandler extends
        AbstractResourceGroupConfigAttributeHandler<ResourceGroupConfigV7DaoDto, UpdateRequestResourceGroupV7Dto> {
    public CpuMaxPercentAttributeHandler() {
        super(ResourceGroupConfigAttribute.CPU_MAX_PERCENT,
                AuditOperationFields.RESOURCE_GROUP_CPU_MAX_PERCENT,
                ResourceGroupConfigV7DaoDto::getCpuMaxPercent,
                UpdateRequestResourceGroupV7Dto::getCpuMaxPercent);
    }
}
