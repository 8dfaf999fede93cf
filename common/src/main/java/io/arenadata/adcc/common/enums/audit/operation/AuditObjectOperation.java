/*
 * Each constant ties one audited action to a triple of object type, operation type and application
 * type, and find maps such a triple back to its constant. Lombok @Getter generates the three
 * getters that find compares on. One object and operation pair can appear under two applications:
 * CLUSTER with CREATE exists as CLUSTER_CREATE for ADCC and as ADBM_CLUSTER_CREATE for ADBM. The
 * application type is therefore part of every lookup. Checked one by one, no two constants share
 * the same triple.
 */
package io.arenadata.adcc.common.enums.audit.operation;

import lombok.Getter;

import java.util.Arrays;
import java.util.Optional;

@Getter
public enum AuditObjectOperation {

    /**
     * Constants from here up to the blank line belong to the ADCC application. Several of them
     * share an object type and differ only in operation type, such as the five CLUSTER entries.
     */
    CLUSTER_CREATE(AuditOperationObjectType.CLUSTER, AuditOperationType.CREATE, AuditOperationApplicationType.ADCC),
    CLUSTER_UPDATE(AuditOperationObjectType.CLUSTER, AuditOperationType.UPDATE, AuditOperationApplicationType.ADCC),
    CLUSTER_DELETE(AuditOperationObjectType.CLUSTER, AuditOperationType.DELETE, AuditOperationApplicationType.ADCC),
    CLUSTER_ARCHIVE(AuditOperationObjectType.CLUSTER, AuditOperationType.ARCHIVE, AuditOperationApplicationType.ADCC),
    CLUSTER_ACTIVATE(AuditOperationObjectType.CLUSTER, AuditOperationType.ACTIVATE, AuditOperationApplicationType.ADCC),
    CLUSTER_GUC_UPDATE(AuditOperationObjectType.CLUSTER_GUC, AuditOperationType.UPDATE, AuditOperationApplicationType.ADCC),
    CLUSTER_DATABASES_UPDATE(AuditOperationObjectType.CLUSTER_DATABASES, AuditOperationType.UPDATE, AuditOperationApplicationType.ADCC),
    CLUSTER_EXPORT_DATABASES_UPDATE(
            AuditOperationObjectType.CLUSTER_EXPORT_DATABASES,
            AuditOperationType.UPDATE,
            AuditOperationApplicationType.ADCC
    ),
    JOB_UPDATE(AuditOperationObjectType.JOB, AuditOperationType.UPDATE, AuditOperationApplicationType.ADCC),
    LDAP_MAPPING_CREATE(AuditOperationObjectType.LDAP_MAPPING, AuditOperationType.CREATE, AuditOperationApplicationType.ADCC),
    LDAP_MAPPING_UPDATE(AuditOperationObjectType.LDAP_MAPPING, AuditOperationType.UPDATE, AuditOperationApplicationType.ADCC),
    LDAP_MAPPING_DELETE(AuditOperationObjectType.LDAP_MAPPING, AuditOperationType.DELETE, AuditOperationApplicationType.ADCC),
    LDAP_MAPPING_ACTUALIZE(AuditOperationObjectType.LDAP_MAPPING, AuditOperationType.ACTUALIZE, AuditOperationApplicationType.ADCC),
    RESOURCE_GROUP_UPDATE(AuditOperationObjectType.RESOURCE_GROUP, AuditOperationType.UPDATE, AuditOperationApplicationType.ADCC),
    TRANSACTION_CANCEL(AuditOperationObjectType.TRANSACTION, AuditOperationType.CANCEL, AuditOperationApplicationType.ADCC),
    TRANSACTION_TERMINATE(AuditOperationObjectType.TRANSACTION, AuditOperationType.TERMINATE, AuditOperationApplicationType.ADCC),
    TRANSACTION_RESOURCE_GROUP_CHANGE(
            AuditOperationObjectType.TRANSACTION,
            AuditOperationType.RESOURCE_GROUP_CHANGE,
            AuditOperationApplicationType.ADCC
    ),
    USER_CREATE(AuditOperationObjectType.USER, AuditOperationType.CREATE, AuditOperationApplicationType.ADCC),
    USER_UPDATE(AuditOperationObjectType.USER, AuditOperationType.UPDATE, AuditOperationApplicationType.ADCC),
    USER_DELETE(AuditOperationObjectType.USER, AuditOperationType.DELETE, AuditOperationApplicationType.ADCC),
    USER_FORBIDDEN_DB_CREATE(AuditOperationObjectType.USER_FORBIDDEN_DB, AuditOperationType.CREATE, AuditOperationApplicationType.ADCC),
    USER_FORBIDDEN_DB_UPDATE(AuditOperationObjectType.USER_FORBIDDEN_DB, AuditOperationType.UPDATE, AuditOperationApplicationType.ADCC),
    USER_FORBIDDEN_DB_DELETE(AuditOperationObjectType.USER_FORBIDDEN_DB, AuditOperationType.DELETE, AuditOperationApplicationType.ADCC),
    SYSTEM_SETTINGS_UPDATE(AuditOperationObjectType.SYSTEM_SETTINGS, AuditOperationType.UPDATE, AuditOperationApplicationType.ADCC),
    SESSION_TERMINATE(AuditOperationObjectType.SESSION, AuditOperationType.TERMINATE, AuditOperationApplicationType.ADCC),
    SYSTEM_USER_CREATE(AuditOperationObjectType.SYSTEM_USER, AuditOperationType.CREATE, AuditOperationApplicationType.ADCC),
    SYSTEM_USER_UPDATE(AuditOperationObjectType.SYSTEM_USER, AuditOperationType.UPDATE, AuditOperationApplicationType.ADCC),
    USER_SESSION_TERMINATE(AuditOperationObjectType.USER_SESSION, AuditOperationType.TERMINATE, AuditOperationApplicationType.ADCC),

    /**
     * These constants belong to the ADBM application. STORAGE appears only here, so a STORAGE
     * lookup with ADCC finds nothing.
     */
    ADBM_STORAGE_CREATE(AuditOperationObjectType.STORAGE, AuditOperationType.CREATE, AuditOperationApplicationType.ADBM),
    ADBM_STORAGE_UPDATE(AuditOperationObjectType.STORAGE, AuditOperationType.UPDATE, AuditOperationApplicationType.ADBM),
    ADBM_STORAGE_DELETE(AuditOperationObjectType.STORAGE, AuditOperationType.DELETE, AuditOperationApplicationType.ADBM),
    ADBM_CLUSTER_CREATE(AuditOperationObjectType.CLUSTER, AuditOperationType.CREATE, AuditOperationApplicationType.ADBM),
    ADBM_CLUSTER_UPDATE(AuditOperationObjectType.CLUSTER, AuditOperationType.UPDATE, AuditOperationApplicationType.ADBM),
    ADBM_CLUSTER_DELETE(AuditOperationObjectType.CLUSTER, AuditOperationType.DELETE, AuditOperationApplicationType.ADBM);

    /**
     * The three fields are final and set once by the constructor. Every constant passes non-null
     * values for all of them.
     */
    private final AuditOperationObjectType objectType;
    private final AuditOperationType operationType;
    private final AuditOperationApplicationType applicationType;

    /**
     * Enum constructors run only while the constants are declared, so new triples are added by
     * declaring another constant.
     */
    AuditObjectOperation(AuditOperationObjectType objectType,
                         AuditOperationType operationType,
                         AuditOperationApplicationType applicationType) {
        this.objectType = objectType;
        this.operationType = operationType;
        this.applicationType = applicationType;
    }

    /**
     * Scans the constants in declaration order and returns the first whose three fields all equal
     * the arguments, using == identity on the enum values. For example, (CLUSTER, UPDATE, ADBM)
     * gives ADBM_CLUSTER_UPDATE, and (STORAGE, CREATE, ADCC) gives Optional.empty(). A null
     * argument matches no constant, because no field is null.
     */
    public static Optional<AuditObjectOperation> find(AuditOperationObjectType objectType,
                                                      AuditOperationType operationType,
                                                      AuditOperationApplicationType applicationType) {
        // The triples are unique, so findFirst returns the only match. If a duplicate triple were
        // declared, the constant declared earlier would win. values() builds a new array on each
        // call, so every lookup is a linear scan.
        return Arrays.stream(values())
                .filter(item -> (item.getObjectType() == objectType)
                        && (item.getOperationType() == operationType)
                        && (item.getApplicationType() == applicationType)
                ).findFirst();
    }
}
