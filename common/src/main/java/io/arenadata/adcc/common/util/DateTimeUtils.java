/*
 * Two overloads turn java.time values into JDBC Timestamps, and both pass null through.
 */
package io.arenadata.adcc.common.util;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;

/**
 * Null-safe conversions to java.sql.Timestamp. A LocalDateTime is read in the JVM default zone,
 * which the programs set to the zone of CommonConfiguration.SYSTEM_CLOCK.
 */
public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    public static Timestamp toTimestamp(LocalDateTime dateTime) {
        // Timestamp.valueOf keeps the wall-clock fields, so the instant the result stands for
        // depends on the default zone.
        return dateTime == null ? null : Timestamp.valueOf(dateTime);
    }

    public static Timestamp toTimestamp(ZonedDateTime dateTime) {
        // The value's own zone is applied before converting, so the instant is kept whatever the
        // default zone is.
        return dateTime == null ? null : Timestamp.from(dateTime.toInstant());
    }
}
