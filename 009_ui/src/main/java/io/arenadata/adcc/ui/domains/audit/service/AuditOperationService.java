/*
 * Declares the operation-audit contract: list operations by criteria, read the field diffs of one
 * operation by id, and create an entry from a message.
 */
package io.arenadata.adcc.ui.domains.audit.service;

import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditMessageDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditOperationCriteriaDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditOperationDiffUIDto;
import io.arenadata.adcc.ui.domains.audit.rest.dto.AuditOperationUIDto;

import java.util.Collection;

public interface AuditOperationService {

    Collection<AuditOperationUIDto> get(AuditOperationCriteriaDto operationCriteria);

    Collection<AuditOperationDiffUIDto> getDiffs(long operationId);

    /**
     * Returns a boolean to the caller; what it signals depends on the implementation.
     */
    boolean create(AuditMessageDto auditMessageDto);
}
