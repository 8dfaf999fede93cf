/*
 * Handles the concurrency attribute, reading it from the stored config and from the request, and
 * adds a check that forbids concurrency 0 for admin_group and default_group.
 */
package io.arenadata.adcc.ui.resourcegroups.configs;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigAttribute;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.ui.resourcegroups.dto.UpdateRequestResourceGroupDto;

import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class ConcurrencyAttributeHandler extends AbstractResourceGroupConfigAttributeHandler<ResourceGroupConfigDaoDto, UpdateRequestResourceGroupDto> {
    private static final Set<String> PROTECTED_RESOURCE_GROUPS = Set.of("admin_group", "default_group");

    public ConcurrencyAttributeHandler() {
        super(
            ResourceGroupConfigAttribute.CONCURRENCY,
            AuditOperationFields.RESOURCE_GROUP_CONCURRENCY,
            ResourceGroupConfigDaoDto::getConcurrency,
            UpdateRequestResourceGroupDto::getConcurrency
        );
    }

    @Override
    public void validate(ResourceGroupConfigDaoDto entity, UpdateRequestResourceGroupDto configDto) {
        // The null check comes first because the comparison with 0 unboxes the value; a missing
        // concurrency skips the check. Example: 0 for default_group throws, while 0 for any other
        // group or 5 for default_group passes.
        if (configDto.getConcurrency() != null
            && configDto.getConcurrency() == 0
            && PROTECTED_RESOURCE_GROUPS.contains(entity.getGroupName())
        ) {
            throw new IllegalArgumentException(String.format("It is forbidden to specify concurrency = 0 for the resource group %s", entity.getGroupName()));
        }
    }
}
