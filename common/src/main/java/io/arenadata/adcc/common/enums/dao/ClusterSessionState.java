/*
 * States a cluster session can be in, each carrying a display label that getValue returns.
 */
package io.arenadata.adcc.common.enums.dao;

public enum ClusterSessionState {
    ACTIVE("Active"),
    IDLE_IN_TRANSACTION("Idle in transaction"),
    IDLE("Idle");

    private final String value;

    ClusterSessionState(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

}
