/*
 * Registers the memory limit attribute for ADB 6 resource groups. It also enforces that a zero
 * memory limit needs a zero spill ratio, judged on the values the group would hold after the
 * update rather than on the request alone.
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
public class MemoryLimitAttributeHandler extends AbstractResourceGroupConfigAttributeHandler<ResourceGroupConfigV6DaoDto, UpdateRequestResourceGroupV6Dto> {

    public MemoryLimitAttributeHandler() {
        super(ResourceGroupConfigAttribute.MEMORY_LIMIT,
            AuditOperationFields.RESOURCE_GROUP_MEMORY_LIMIT,
            ResourceGroupConfigV6DaoDto::getMemoryLimit,
            UpdateRequestResourceGroupV6Dto::getMemLimit
        );
    }

    @Override
    public void validate(ResourceGroupConfigV6DaoDto entity, UpdateRequestResourceGroupV6Dto configDto) {
        // Each effective value is the requested one when present, otherwise the stored one.
        // Example: stored limit 20 and ratio 10, with a request that sets only the limit to 0,
        // gives 0 and 10 and is rejected; a request that sets both to 0 gives 0 and 0 and passes.
        int effectiveMemLimit = configDto.getMemLimit() != null
                ? configDto.getMemLimit()
                : entity.getMemoryLimit();

        int effectiveMemSpillRatio = configDto.getMemSpillRatio() != null
                ? configDto.getMemSpillRatio()
                : entity.getMemorySpillRatio();

        if (effectiveMemLimit == 0 && effectiveMemSpillRatio != 0) {
            throw new IllegalArgumentException("Validation error: When the memory limit is set to 0, the memory spilled ratio must also be 0");
        }
    }

}
