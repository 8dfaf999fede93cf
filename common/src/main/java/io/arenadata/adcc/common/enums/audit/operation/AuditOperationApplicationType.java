/*
 * Two applications an operation can come from; the names are persisted.
 */
package io.arenadata.adcc.common.enums.audit.operation;

/**
 * Application in which an audited operation was made. Stored by name.
 */
public enum AuditOperationApplicationType {
    ADCC,
    ADBM
}
