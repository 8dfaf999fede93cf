/*
 * Two login outcomes, spelled as the database enum labels they map to.
 */
package io.arenadata.adcc.common.enums.audit.auth;

/**
 * Outcome recorded in the authentication audit. The names are the labels of the database enum
 * audit_auth_result.
 */
public enum AuditAuthResult {
    SUCCESS,
    FAILED
}
