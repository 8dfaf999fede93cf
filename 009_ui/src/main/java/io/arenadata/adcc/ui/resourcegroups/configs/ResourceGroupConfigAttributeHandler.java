/*
 * Declares per-attribute handlers, typed by the stored config and the update request, that name
 * their attribute, read its stored and requested values, build an optional audit diff and validate
 * a request against the stored config.
 */
package io.arenadata.adcc.ui.resourcegroups.configs;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigAttribute;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffDto;
import io.arenadata.adcc.ui.resourcegroups.dto.UpdateRequestResourceGroupDto;

import java.util.Optional;

/**
 * Handler of a single resource group config attribute change
 */
public interface ResourceGroupConfigAttributeHandler<R extends ResourceGroupConfigDaoDto, U extends UpdateRequestResourceGroupDto> {
    ResourceGroupConfigAttribute getAttribute();

    Object getCurrentValue(R dto);
    Object getValueForUpdate(U dto);
    Optional<AuditDiffDto> generateAuditDiff(String clusterName, R entity, U resourceGroupConfigDto);
    void validate(R entity, U configDto);
}
