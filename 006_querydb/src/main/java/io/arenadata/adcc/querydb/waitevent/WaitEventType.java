/*
 * Lists the known wait event types with their stored text and maps text back to a constant.
 */
package io.arenadata.adcc.querydb.waitevent;

import lombok.Getter;

@Getter
public enum WaitEventType {
    LOCK("Lock");

    private final String value;

    WaitEventType(String value) {
        this.value = value;
    }

    /**
     * Matching ignores case, so "lock" gives LOCK; null or unknown text throws
     * IllegalArgumentException.
     */
    public static WaitEventType fromValue(String value) {
        for (WaitEventType e : WaitEventType.values()) {
            if (e.getValue().equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new IllegalArgumentException(String.format("Invalid wait event type [%s]", value));
    }
}
