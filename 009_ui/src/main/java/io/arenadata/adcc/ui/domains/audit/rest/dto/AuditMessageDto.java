/*
 * Immutable description of one audited operation: who performed it from which host and session,
 * what was done to which object and when, plus the field-level diffs. Lombok builds the builder,
 * getters and an all-args constructor.
 */
package io.arenadata.adcc.ui.domains.audit.rest.dto;

import io.arenadata.adcc.common.enums.audit.operation.AuditOperationApplicationType;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationObjectType;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationType;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffExternalDto;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.extern.jackson.Jacksonized;

@Getter
@Builder
@Jacksonized
@AllArgsConstructor
public class AuditMessageDto {
    private final AuditOperationApplicationType applicationType;
    private final String userName;
    private final String hostname;
    private final String xForwardedFor;
    private final String session;
    private final AuditOperationType operationType;
    private final LocalDateTime operationTime;
    private final String objectName;
    private final AuditOperationObjectType entity;
    /**
     * Held by reference, so the list is not copied on construction.
     */
    private final List<AuditDiffExternalDto> diffs;
}
