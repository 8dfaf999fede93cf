/*
 * Pairs each local user status with its display text.
 */
package io.arenadata.adcc.common.enums.dao;

/**
 * Status of a local user. The names are the labels of the database enum user_status.
 */
public enum UserStatus {
    ACTIVE("Active"),
    TEMPORARILY_BLOCKED("Temporarily blocked"),
    BLOCKED("Blocked");

    /**
     * name() gives TEMPORARILY_BLOCKED, while this field gives the readable form; use name() for
     * anything matched against stored labels.
     */
    private final String value;

    UserStatus(String value) {
        this.value = value;
    }

    /**
     * Returns the display label, for example "Temporarily blocked", and not the constant name.
     */
    public String getValue() {
        return this.value;
    }
}
