/*
 * Object kinds an audited change can target. They are persisted by constant name, so renaming a
 * constant changes the stored text.
 */
package io.arenadata.adcc.common.enums.audit.operation;

/**
 * Kind of object an audited operation changed. Stored by name.
 */
public enum AuditOperationObjectType {
    CLUSTER,
    CLUSTER_GUC,
    CLUSTER_DATABASES,
    CLUSTER_EXPORT_DATABASES,
    JOB,
    LDAP_MAPPING,
    RESOURCE_GROUP,
    TRANSACTION,
    USER,
    USER_FORBIDDEN_DB,
    SYSTEM_SETTINGS,
    SESSION,
    SYSTEM_USER,
    USER_SESSION,
    STORAGE
}
