/*
 * Registers the CPU rate limit attribute for ADB 6 resource groups. It pairs the attribute with
 * its audit field and with getters for the stored and requested values, and adds a check that the
 * two CPU settings in a request exclude each other.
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
public class CpuRateLimitAttributeHandler extends AbstractResourceGroupConfigAttributeHandler<ResourceGroupConfigV6DaoDto, UpdateRequestResourceGroupV6Dto> {

    public CpuRateLimitAttributeHandler() {
        super(ResourceGroupConfigAttribute.CPU_RATE_LIMIT,
            AuditOperationFields.RESOURCE_GROUP_CPU_RATE_LIMIT,
            ResourceGroupConfigV6DaoDto::getCpuRateLimit,
            UpdateRequestResourceGroupV6Dto::getCpuRateLimit
        );
    }

    // The check reads only the request: exactly one of cpuSet and cpuRateLimit must be non-null. A
    // body with both, or with neither, is rejected, and because ResourceGroupConfigV6Handler
    // validates before writing, no attribute has been changed at that point.
    @Override
    public void validate(ResourceGroupConfigV6DaoDto entity, UpdateRequestResourceGroupV6Dto configDto) {
        if (configDto.getCpuSet() != null && configDto.getCpuRateLimit() != null) {
            throw new IllegalArgumentException("Validation error: only one parameter should be passed: 'cpuRateLimit' or 'cpuSet'");
        }

        if (configDto.getCpuSet() == null && configDto.getCpuRateLimit() == null) {
            throw new IllegalArgumentException("Validation error: No parameter was passed to CPU config: it is necessary to pass either 'cpuRateLimit' or 'cpuSet'");
        }
    }
}
