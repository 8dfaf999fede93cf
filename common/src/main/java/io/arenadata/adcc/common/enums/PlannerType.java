/*
 * Converts planner labels between text and constants. fromValue is the way in for stored or
 * reported text, and getValue is the way out.
 */
package io.arenadata.adcc.common.enums;

import lombok.Getter;

/**
 * Planner that built a query plan. The value is the label of the database enum planner_type,
 * which holds the names of the agent's Plan.Planner.
 */
@Getter
public enum PlannerType {
    LEGACY("LEGACY"),
    ORCA("ORCA");

    private final String value;

    PlannerType(String value) {
        this.value = value;
    }

    /**
     * Matching ignores case, so "Legacy" gives LEGACY. A null or unknown value throws
     * IllegalArgumentException.
     */
    public static PlannerType fromValue(String value) {
        for (PlannerType plannerType : values()) {
            // The constant's value is the receiver, so a null argument matches no constant and
            // falls through to the exception instead of failing here with a NullPointerException.
            if (plannerType.value.equalsIgnoreCase(value)) {
                return plannerType;
            }
        }
        throw new IllegalArgumentException(String.format("Invalid planner type [%s]", value));
    }
}
