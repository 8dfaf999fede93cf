/*
 * Immutable value object that groups a group id, an audit operation kind and one diff record. All
 * three are set once in the constructor and are only read back through getters.
 */
package io.arenadata.adcc.ui.domains.audit.service.dto;

import io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffDto;

public class AuditLdapMappingDto {
    private final String updatedGroupId;
    private final AuditObjectOperation auditObjectOperation;
    private final AuditDiffDto auditDiffDto;

    /**
     * No argument is checked, so any of the three may be null and is returned exactly as given.
     */
    public AuditLdapMappingDto(final String updatedGroupId,
                               final AuditObjectOperation auditObjectOperation,
                               final AuditDiffDto auditDiffDto) {
        this.updatedGroupId = updatedGroupId;
        this.auditObjectOperation = auditObjectOperation;
        this.auditDiffDto = auditDiffDto;
    }

    public String getUpdatedGroupId() {
        return updatedGroupId;
    }

    public AuditObjectOperation getAuditObjectOperation() {
        return auditObjectOperation;
    }

    public AuditDiffDto getAuditDiffDto() {
        return auditDiffDto;
    }
}
