/*
 * Immutable operation audit row for the UI, built only through the generated all-arguments
 * constructor. Callers must pass the ten values in the field order below, and swapping two
 * adjacent String arguments still compiles but puts data in the wrong field.
 */
package io.arenadata.adcc.ui.domains.audit.rest.dto;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One audited operation; constructor arguments follow the field order.
 */
@Getter
@AllArgsConstructor
public class AuditOperationUIDto {
    private final Long id;
    private final String objectName;
    private final String objectType;
    private final String operationType;
    private final String operationResult;
    private final Timestamp operationTime;
    private final String username;
    private final String hostName;
    private final String xForwardedFor;
    private final String session;
}
