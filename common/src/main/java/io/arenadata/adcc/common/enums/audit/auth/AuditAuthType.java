/*
 * Four sources of a checked login, split by application or cluster and by local or LDAP checking.
 */
package io.arenadata.adcc.common.enums.audit.auth;

/**
 * Where a login was checked. The names are the labels of the database enum audit_auth_type.
 * ADCC and ADCC_LDAP are logins to this application (local user or LDAP); ADB and ADB_LDAP are
 * failed logins read from the cluster's log, where LDAP messages give ADB_LDAP.
 */
public enum AuditAuthType {
    ADCC,
    ADCC_LDAP,
    ADB,
    ADB_LDAP
}
