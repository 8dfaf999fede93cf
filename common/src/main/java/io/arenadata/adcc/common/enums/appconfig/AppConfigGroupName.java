/*
 * Translates between the group name used in REST paths and the constant stored for it. fromValue
 * maps path text to a constant, and getValue gives the path text back.
 */
package io.arenadata.adcc.common.enums.appconfig;

import lombok.Getter;

/**
 * Groups of application configuration parameters. The constant name is stored in the database and
 * the value is the group name used in the REST paths, for example /api/app/config-groups/general.
 */
@Getter
public enum AppConfigGroupName {
    GENERAL("general"),
    METRICS("metrics"),
    SESSIONS("sessions");

    private final String value;

    AppConfigGroupName(String value) {
        this.value = value;
    }

    /**
     * Matches the value exactly. It returns null for an unknown or null input instead of
     * throwing, so an unknown group reads as a group without parameters.
     */
    public static AppConfigGroupName fromValue(String value) {
        for (AppConfigGroupName groupName : values()) {
            // Compared from the constant's side, so a null input matches nothing and yields null.
            // Case counts: fromValue("General") is also null.
            if (groupName.value.equals(value)) {
                return groupName;
            }
        }
        return null;
    }
}
