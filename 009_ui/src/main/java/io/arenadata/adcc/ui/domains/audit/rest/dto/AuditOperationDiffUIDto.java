/*
 * Immutable holder built in one constructor call. Both values are typed Object, so a field of any
 * type can be reported.
 */
package io.arenadata.adcc.ui.domains.audit.rest.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One changed field of an audited operation with its old and new value.
 */
@Getter
@AllArgsConstructor
public class AuditOperationDiffUIDto {
    private final String name;
    private final Object oldValue;
    private final Object newValue;
}
