/*
 * Handles the CPU set attribute with only the base behaviour: its audit diff compares the stored
 * and requested CPU set, and it adds no validation.
 */
package io.arenadata.adcc.ui.resourcegroups.configs;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigAttribute;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.ui.resourcegroups.dto.UpdateRequestResourceGroupDto;

import org.springframework.stereotype.Component;

/**
 * Implementation of CpuSet attribute handler
 */
@Component
public class CpuSetAttributeHandler extends AbstractResourceGroupConfigAttributeHandler<ResourceGroupConfigDaoDto, UpdateRequestResourceGroupDto> {
    /**
     * Binds the CPUSET attribute to its audit field and to the CPU set getters of both DTOs.
     */
    public CpuSetAttributeHandler() {
        super(
            ResourceGroupConfigAttribute.CPUSET,
            AuditOperationFields.RESOURCE_GROUP_CPU_SET,
            ResourceGroupConfigDaoDto::getCpuSet,
            UpdateRequestResourceGroupDto::getCpuSet
        );
    }
}
