/*
 * Binds the CPU_WEIGHT attribute of an ADB 7 resource group to its audit field, to the
 * stored-config getter for the current value and to the update-request getter for the requested
 * value. Validation and writing are left to the base class.
 */
package io.arenadata.adcc.ui.v7.resourcegroups.configs;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigAttribute;
import io.arenadata.adcc.adb.v7.ResourceGroupConfigV7DaoDto;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.ui.resourcegroups.configs.AbstractResourceGroupConfigAttributeHandler;
import io.arenadata.adcc.ui.v7.resourcegroups.dto.UpdateRequestResourceGroupV7Dto;

import org.springframework.stereotype.Component;

@Component
public class CpuWeightAttributeHandler extends
        AbstractResourceGroupConfigAttributeHandler<ResourceGroupConfigV7DaoDto, UpdateRequestResourceGroupV7Dto> {
    public CpuWeightAttributeHandler() {
        super(ResourceGroupConfigAttribute.CPU_WEIGHT,
                AuditOperationFields.RESOURCE_GROUP_CPU_WEIGHT,
                ResourceGroupConfigV7DaoDto::getCpuWeight,
                UpdateRequestResourceGroupV7Dto::getCpuWeight);
    }
}
