/*
 * Maps each sortable column of the authentication audit to the entity attribute used in the sort.
 */
package io.arenadata.adcc.common.enums.columns.audit.auth;

import lombok.Getter;

/**
 * Sort columns of the authentication audit list. The value is the audit entity attribute sorted
 * by.
 */
@Getter
public enum AuditAuthSortColumn {
    TIME("time"),
    /**
     * The constant name and the attribute are spelled differently, so sorting must use getValue
     * and not name().
     */
    SESSION_TIME("sessionTime"),
    USERNAME("username"),
    SESSION("session"),
    HOST("host"),
    MESSAGE("message"),
    AUTH_TYPE("authType"),
    TYPE("type"),
    RESULT("result");

    private final String value;

    AuditAuthSortColumn(String value) {
        this.value = value;
    }
}
