/*
 * Maps request text to a fixed look-back window, where each constant pairs its accepted text with
 * a Duration and fromValue picks the constant.
 */
package io.arenadata.adcc.ui.domains.querygroup.rest.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.time.Duration;

@AllArgsConstructor
@Getter
public enum Interval {
    LAST_HOUR("lastHour", Duration.ofHours(1)),
    LAST_DAY("lastDay", Duration.ofDays(1)),
    LAST_WEEK("lastWeek", Duration.ofDays(7));

    private final String value;
    private final Duration duration;

    /**
     * Null yields LAST_HOUR. Matching ignores case, so "LASTDAY" gives LAST_DAY, and any other
     * text throws IllegalArgumentException.
     */
    public static Interval fromValue(String v) {
        if (v == null) {
            return LAST_HOUR;
        }
        for (Interval c: Interval.values()) {
            if (c.value.equalsIgnoreCase(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(String.format("Invalid interval type [%s]", v));
    }
}
