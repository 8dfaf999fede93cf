/*
 * Implements the shared logic for one resource group attribute. The constructor receives the
 * attribute, its audit field and two getters: one reads the stored value from the group config,
 * the other reads the requested value from the update request. The audit diff and the current and
 * new value methods all go through these getters, and validation does nothing unless a subclass
 * overrides it.
 */
package io.arenadata.adcc.ui.resourcegroups.configs;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigAttribute;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffDto;
import io.arenadata.adcc.ui.resourcegroups.dto.UpdateRequestResourceGroupDto;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public abstract class AbstractResourceGroupConfigAttributeHandler<R extends ResourceGroupConfigDaoDto, U extends UpdateRequestResourceGroupDto> implements ResourceGroupConfigAttributeHandler<R, U> {
    @Getter
    private final ResourceGroupConfigAttribute attribute;
    private final AuditOperationFields fields;
    private final Function<R, Object> oldValueSource;
    private final Function<U, Object> newValueSource;

    @Override
    public Optional<AuditDiffDto> generateAuditDiff(String clusterName, R entity, U resourceGroupConfigDto) {
        var newValue = getValueForUpdate(resourceGroupConfigDto);
        // A null requested value means the request leaves this attribute alone, so no diff is
        // produced.
        if (newValue == null) {
            return Optional.empty();
        }
        var oldValue = getCurrentValue(entity);

        // Example: stored 20 and requested 20 gives no diff, while requested 30 gives a diff from
        // 20 to 30.
        if (Objects.equals(oldValue, newValue)) {
            return Optional.empty();
        }

        return Optional.of(new AuditDiffDto(fields, oldValue, newValue));
    }

    @Override
    public Object getCurrentValue(R dto) {
        return oldValueSource.apply(dto);
    }
    @Override
    public Object getValueForUpdate(U dto) {
        return newValueSource.apply(dto);
    }

    @Override
    public void validate(R entity, U configDto) {
    }
}
