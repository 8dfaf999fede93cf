/*
 * Each constant pairs an audited field with a lowercase, human-readable label read through
 * getName. fromValue looks a constant up by its constant name and not by that label. Labels are
 * free text and are not unique, so a label alone cannot identify which constant produced it.
 */
package io.arenadata.adcc.common.enums.audit.operation;

import lombok.Getter;

@Getter
public enum AuditOperationFields {
    CLUSTER("cluster"),
    CLUSTER_ARCHIVED("cluster is archived"),
    CLUSTER_DATABASES("cluster databases"),
    CLUSTER_EXPORT_DATABASES("cluster export databases"),
    CLUSTER_DEFAULT("cluster is default"),
    CLUSTER_JDBC_URL("cluster jdbc url"),
    CLUSTER_PASSWORD("cluster password"),
    CLUSTER_USERNAME("cluster username"),
    GUC_VALUE("guc value"),
    DATABASE_JDBC_URL("database jdbc url"),
    DATABASE_PASSWORD("database password"),
    DATABASE_USERNAME("database username"),
    FORBIDDEN_USER_DATABASES("databases"),
    JOB_BATCH_SIZE("job batch size"),
    JOB_CRON_EXPRESSION("job cron expression"),
    JOB_ENABLED("job enabled"),
    JOB_EXPIRE_DURATION("job expire duration"),
    JOB_INTERVAL("job interval"),
    JOB_DELAY("job delay"),
    JOB_IS_EXPORT_RESOURCE_GROUPS("job is export resource groups"),
    JOB_IS_EXPORT_SESSIONS("job is export sessions"),
    LDAP_GROUP_NAME("groupName"),
    RESOURCE_GROUP_CONCURRENCY("resource group concurrency"),
    RESOURCE_GROUP_CPU_RATE_LIMIT("resource group cpu rate limit"),
    RESOURCE_GROUP_MEMORY_LIMIT("resource group memory limit"),
    RESOURCE_GROUP_MEMORY_SHARED_QUOTA("resource group memory shared quota"),
    RESOURCE_GROUP_MEMORY_SPILL_RATIO("resource group memory spill ratio"),
    RESOURCE_GROUP_CPU_SET("resource group cpu set"),
    RESOURCE_GROUP_CPU_MAX_PERCENT("resource group cpu max percent"),
    RESOURCE_GROUP_CPU_WEIGHT("resource group cpu weight"),
    RESOURCE_GROUP_MIN_COST("resource group min cost"),
    TRANSACTION_STATUS("transaction status"),
    TRANSACTION_RESOURCE_GROUP("transaction resource group"),
    /**
     * The labels "username" and "password" here match SYSTEM_USER_USERNAME and
     * SYSTEM_USER_PASSWORD, and "cluster" is shared by CLUSTER and SYSTEM_USER_CLUSTER.
     */
    USER_USERNAME("username"),
    USER_PASSWORD("password"),
    USER_ROLE("role"),
    USER_STATUS("status"),
    SYSTEM_USER_USERNAME("username"),
    SYSTEM_USER_PASSWORD("password"),
    SYSTEM_USER_CLUSTER("cluster"),
    APP_CONFIG_PARAMETER_VALUE("parameter value"),
    SESSION_ID("session id"),
    SESSION_STATE("session state"),
    USER_TYPE("User type"),
    LOGIN_TIME("Login time");

    private final String name;

    AuditOperationFields(String name) {
        this.name = name;
    }

    /**
     * Compares the argument with Enum.name(), the constant identifier, and ignores the label
     * field. So fromValue("USER_USERNAME") returns USER_USERNAME, while fromValue("username")
     * returns null. The match is exact and case-sensitive.
     */
    public static AuditOperationFields fromValue(String name) {
        for (AuditOperationFields operationType : values()) {
            if (operationType.name().equals(name)) {
                return operationType;
            }
        }
        // Returns null rather than throwing when nothing matches, and also when the argument is
        // null.
        return null;
    }
}
