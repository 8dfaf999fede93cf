/*
 * Two profiles, each carrying the text form that its request path needs.
 */
package io.arenadata.adcc.common.model;

/**
 * Profiles of the migration service; the value is the last path segment of its update request.
 */
public enum MigrationExportProfile {
    ADB_PROFILE_NAME("adb"),
    PG_PROFILE_NAME("pg");

    /**
     * Lower-case, unlike the constant name, so the path must be built with getValue() and not
     * name().
     */
    private final String value;

    MigrationExportProfile(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
