/*
 * Maps a cluster's major version between the number stored for it and the text that marks it in
 * version() output. fromValue turns a stored number back into a constant.
 */
package io.arenadata.adcc.common.enums;

import lombok.Getter;

/**
 * Major version of a monitored cluster. The value is the number stored for a cluster (6 or 7) and
 * the one set as the agent's adb.compatibilityVersion.
 */
@Getter
public enum AdbVersion {
    ADB_VERSION_6("Database 6.", 6),
    ADB_VERSION_7("Database 7.", 7);

    /**
     * Matched as a substring of the cluster's version() text, for example "PostgreSQL 9.4.26
     * (Greenplum Database 6.27.1 build ...)". Constants are tried in declaration order.
     */
    private final String type;
    private final Integer value;

    AdbVersion(String type, Integer value) {
        this.type = type;
        this.value = value;
    }

    /**
     * An unknown number throws IllegalArgumentException.
     */
    public static AdbVersion fromValue(int value) {
        for (AdbVersion version : values()) {
            // version.value is an Integer that is unboxed here to compare with the int argument,
            // so fromValue(7) finds ADB_VERSION_7 by numeric equality and not by reference.
            if (version.value == value) {
                return version;
            }
        }
        // Reached when no constant carries the number, for example fromValue(5).
        throw new IllegalArgumentException("Invalid ADB version: " + value);
    }
}
