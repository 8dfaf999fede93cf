/*
 * Constant spelling must stay equal to the database labels, since values are matched by name.
 */
package io.arenadata.adcc.common.enums.audit.auth;

/**
 * Action recorded in the authentication audit. The names are the labels of the database enum
 * audit_auth_action_type.
 */
public enum AuditAuthActionType {
    AUTH,
    LOGOUT,
    SESSION_EXPIRED,
    SESSION_TERMINATED
}
