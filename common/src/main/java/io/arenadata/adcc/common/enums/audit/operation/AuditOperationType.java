package io.arenadata.adcc.common.enums.audit.operation;

import lombok.Getter;

public enum AuditOperationType {
    CANCEL("Cancel"), //cancel operation
    CREATE("Create"), //create operation
    DELETE("Delete"), //delete operation
    RESOURCE_GROUP_CHANGE("Resource group change"), //transaction resource group change
    TERMINATE("Terminate"), //terminate operation
    UPDATE("Update"), //update operation
    ARCHIVE("Archive"), //archive operation
    ACTIVATE("Activate"), //activate operation
    ACTUALIZE("Actualize"); //actualize operation

    /**
     * Display label read through getName(). For example, RESOURCE_GROUP_CHANGE yields "Resource
     * group change", while name() still yields the constant identifier.
     */
    @Getter
    private final String name;

    AuditOperationType(String name) {
        this.name = name;
    }
}
