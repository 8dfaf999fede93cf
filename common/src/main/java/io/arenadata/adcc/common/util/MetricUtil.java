/*
 * Stateless helpers used by metric code: bucket arithmetic, where toBucketId maps a time to its
 * bucket and toDate gives the bucket's start; a skew percentage guarded against NaN and infinity;
 * and tag parsing, on which getJsonTags builds. One static ObjectMapper serves every call.
 */
package io.arenadata.adcc.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.common.CommonConstants;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Helpers for system metrics and query tags.
 * <p>
 * A bucket id is the epoch second (UTC) at which its bucket of SYSTEM_METRICS_BUCKET_SIZE_SEC
 * seconds starts: 10:00:07 falls into the bucket of 10:00:05.
 * <p>
 * Tags come as text "key1=value1;key2=value2". Blanks around keys and values are dropped, and an
 * entry without "=" is a key with an empty value.
 */
public final class MetricUtil {
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private static final String TAG_SEPARATOR = ";";
    private static final String KEY_VALUE_SEPARATOR = "=";

    private MetricUtil() {
    }

    public static long toBucketId(LocalDateTime dateTime) {
        // The fixed CommonConfiguration.ZONE_OFFSET, not the JVM zone, decides which epoch second
        // a local time stands for.
        long epochSecond = dateTime.toEpochSecond(CommonConfiguration.ZONE_OFFSET);
        // floorMod rather than % keeps times before 1970, whose epoch seconds are negative,
        // aligned: with a bucket size of 5, -3 goes to -5, where % would give 0.
        return epochSecond - Math.floorMod(epochSecond, CommonConstants.SYSTEM_METRICS_BUCKET_SIZE_SEC);
    }

    /**
     * The start of the bucket.
     */
    public static Timestamp toDate(long bucketId) {
        // Bucket ids are in seconds, while Timestamp takes milliseconds.
        return new Timestamp(bucketId * 1000L);
    }

    /**
     * How far the maximum stands above the average, in percent of the maximum: 0 when all values
     * are equal, 100 when one value carries everything over many. A maximum of 0 gives 0.
     */
    public static double calcSkew(double avg, double max) {
        // avg 25 and max 100 give (100 - 25) / 100 * 100 = 75; the zero check comes first because
        // 0/0 would give NaN.
        return max == 0 ? 0 : zeroIfNaNorInfinity((max - avg) / max * 100);
    }

    public static double zeroIfNaNorInfinity(double value) {
        // Maps NaN and both infinities to 0, so a degenerate ratio is recorded as 0.
        return Double.isNaN(value) || Double.isInfinite(value) ? 0 : value;
    }

    /**
     * Keys keep their order; a repeated key keeps its last value. Null or blank text gives an
     * empty map.
     */
    public static Map<String, String> parseTags(String tags) {
        Map<String, String> result = new LinkedHashMap<>();
        if (tags == null || tags.isBlank()) {
            return result;
        }
        // split drops trailing empty strings, and the blank check skips the others, so ";;" or a
        // final ";" adds nothing.
        for (String tag : tags.split(TAG_SEPARATOR)) {
            if (tag.isBlank()) {
                continue;
            }
            // Only the first "=" splits, so "url=a=b" gives the key "url" and the value "a=b".
            int separator = tag.indexOf(KEY_VALUE_SEPARATOR);
            if (separator < 0) {
                result.put(tag.trim(), "");
            } else {
                result.put(tag.substring(0, separator).trim(), tag.substring(separator + 1).trim());
            }
        }
        return result;
    }

    /**
     * The tags as a JSON object, e.g. {"app":"etl","owner":"bi"}. Empty when there are no tags.
     */
    public static Optional<String> getJsonTags(String tags) {
        Map<String, String> parsed = parseTags(tags);
        if (parsed.isEmpty()) {
            return Optional.empty();
        }
        try {
            return Optional.of(OBJECT_MAPPER.writeValueAsString(parsed));
        } catch (JsonProcessingException e) {
            // A serialization failure is reported as no tags instead of being thrown.
            return Optional.empty();
        }
    }
}
