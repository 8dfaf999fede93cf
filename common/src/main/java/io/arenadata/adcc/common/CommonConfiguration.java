/*
 * Provides one UTC offset and a UTC system clock for shared use. The class cannot be instantiated,
 * and getSystemClock always returns the same Clock instance.
 */
package io.arenadata.adcc.common;

import java.time.Clock;
import java.time.ZoneOffset;

/**
 * The clock and offset every program works in. Programs set the JVM default time zone from this
 * clock at start, so LocalDateTime values and Timestamp conversions all mean UTC.
 */
public final class CommonConfiguration {

    public static final ZoneOffset ZONE_OFFSET = ZoneOffset.UTC;
    public static final Clock SYSTEM_CLOCK = Clock.system(ZONE_OFFSET);

    private CommonConfiguration() {
    }

    public static Clock getSystemClock() {
        return SYSTEM_CLOCK;
    }
}
