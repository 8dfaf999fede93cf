/*
 * Bundles what AuditOperationDao.create needs for one audited change: the AuditInfoDto context,
 * the name of the affected object, the object operation id and the field diffs.
 */
package io.arenadata.adcc.ui.domains.audit.dao.dto;

import lombok.Getter;

import java.util.Collection;

@Getter
public class AuditOperationDaoDto {
    private final AuditInfoDto auditInfoDto;
    private final String objectName;
    private final int objectOperationId;
    /**
     * The collection is stored by reference, not copied, so later changes the caller makes to it
     * show through here.
     */
    private final Collection<AuditDiffDto> diffs;

    public AuditOperationDaoDto(final AuditInfoDto auditInfoDto,
                                final String objectName,
                                final int objectOperationId,
                                final Collection<AuditDiffDto> diffs) {
        this.auditInfoDto = auditInfoDto;
        this.objectName = objectName;
        this.objectOperationId = objectOperationId;
        this.diffs = diffs;
    }
}
