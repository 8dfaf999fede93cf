/*
 * The no-argument constructor allows creation by a mapper, and the Object-typed old and new values
 * keep whatever type they were read as.
 */
package io.arenadata.adcc.ui.domains.audit.dao.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A diff as stored in audit_operation.diffs or sent by another program: the field name as text and
 * untyped old and new values.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class AuditDiffExternalDto {
    private String name;
    private Object oldValue;
    private Object newValue;
}
