/*
 * Helpers for query records: a composite string key built from four ids, normalization of tags
 * text through MetricUtil.parseTags, and conversion of boolean setting values.
 */
package io.arenadata.adcc.common.util;

import java.util.Map;
import java.util.stream.Collectors;

public final class QueryUtils {

    private QueryUtils() {
    }

    /**
     * The key of a query, e.g. "5-12-3-1234" for tmid 5, session 12, command count 3 and cluster
     * 1234.
     */
    public static String getLabel(int tmid, int ssid, int ccnt, int cluster) {
        // The ids are joined in a fixed order, so passing the same ids in another order gives a
        // different key.
        return tmid + "-" + ssid + "-" + ccnt + "-" + cluster;
    }

    /**
     * Tags text in its plain form (see MetricUtil): " a = 1 ;; b=2 " gives "a=1;b=2". Null or text
     * without tags gives null.
     */
    public static String trimTags(String tags) {
        // Built on parseTags, so a repeated key keeps its last value and a bare entry such as
        // "flag" comes out as "flag=".
        Map<String, String> parsed = MetricUtil.parseTags(tags);
        if (parsed.isEmpty()) {
            return null;
        }
        return parsed.entrySet().stream()
                .map(tag -> tag.getKey() + "=" + tag.getValue())
                .collect(Collectors.joining(";"));
    }

    /**
     * The catalog shows boolean settings as "on"/"off"; they are given as "true"/"false", the form
     * in which they are written back. Other values stay as they are.
     */
    public static String mapGucValue(String value) {
        // equalsIgnoreCase also matches "ON" or "Off" and returns false for null, so null comes
        // back unchanged.
        if ("on".equalsIgnoreCase(value)) {
            return "true";
        }
        if ("off".equalsIgnoreCase(value)) {
            return "false";
        }
        return value;
    }
}
