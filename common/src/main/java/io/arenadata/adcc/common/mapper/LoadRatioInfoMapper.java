/*
 * Flattens a LoadRatioInfo into string-to-string registry metadata and parses such metadata back
 * into a LoadRatioInfoDto; the two directions are tied together only by the shared key constants.
 * getInstanceMetadata writes the scalar counts under fixed keys and each per-message count under
 * the in., out. or failed. sub-prefix. getLoadRatioInfoDto reads the scalars back, and getDetails
 * collects every key under one sub-prefix. A key renamed on one side only would make the reader
 * fall back to zeros and empty maps.
 */
package io.arenadata.adcc.common.mapper;

import io.arenadata.adcc.common.dto.LoadRatioInfo;
import io.arenadata.adcc.common.dto.LoadRatioInfoDto;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Writes a load ratio into registry instance metadata and reads it back. Every key carries the
 * prefix "load-ratio.", e.g. "load-ratio.requests" or "load-ratio.in.Query" for one message type.
 */
public class LoadRatioInfoMapper {
    private static final String PREFIX = "load-ratio.";
    private static final String REQUESTS = PREFIX + "requests";
    private static final String LAST_PROCESSED_MESSAGES = PREFIX + "last-processed-messages";
    private static final String LAST_AT = PREFIX + "last-at";
    private static final String INTERVAL_SEC = PREFIX + "interval-sec";
    /**
     * The trailing dot matters: "load-ratio.interval-sec" does not start with "load-ratio.in.", so
     * the interval never shows up as an incoming message type.
     */
    private static final String IN = PREFIX + "in.";
    private static final String OUT = PREFIX + "out.";
    private static final String FAILED = PREFIX + "failed.";

    private LoadRatioInfoMapper() {
    }

    /**
     * A null lastAt is left out of the map.
     */
    public static Map<String, String> getInstanceMetadata(LoadRatioInfo info, int intervalSec) {
        Map<String, String> result = new HashMap<>();
        result.put(REQUESTS, String.valueOf(info.getRequests()));
        result.put(LAST_PROCESSED_MESSAGES, String.valueOf(info.getLastProcessedMessages()));
        // Leaving the key out, rather than writing String.valueOf(null), avoids storing the text
        // "null", which Long.valueOf would reject when reading it back.
        Optional.ofNullable(info.getLastAt()).ifPresent(lastAt -> result.put(LAST_AT, String.valueOf(lastAt)));
        result.put(INTERVAL_SEC, String.valueOf(intervalSec));
        // Each map entry becomes its own key, e.g. requestsDetails {Query=5} gives
        // "load-ratio.in.Query" = "5".
        info.getRequestsDetails().forEach((name, count) -> result.put(IN + name, String.valueOf(count)));
        info.getResponsesDetails().forEach((name, count) -> result.put(OUT + name, String.valueOf(count)));
        info.getFailedDetails().forEach((name, count) -> result.put(FAILED + name, String.valueOf(count)));
        return result;
    }

    /**
     * Missing counts read as 0, a missing lastAt as null and a missing interval as 0. A value that
     * is not a number throws NumberFormatException.
     */
    public static LoadRatioInfoDto getLoadRatioInfoDto(Map<String, String> instanceMetadata) {
        // The arguments follow the order of LoadRatioInfoDto's constructor, which takes the
        // interval last even though it is written among the scalars.
        return new LoadRatioInfoDto(
                Optional.ofNullable(instanceMetadata.get(REQUESTS)).map(Long::valueOf).orElse(0L),
                Optional.ofNullable(instanceMetadata.get(LAST_PROCESSED_MESSAGES)).map(Long::valueOf).orElse(0L),
                Optional.ofNullable(instanceMetadata.get(LAST_AT)).map(Long::valueOf).orElse(null),
                getDetails(instanceMetadata, IN),
                getDetails(instanceMetadata, OUT),
                getDetails(instanceMetadata, FAILED),
                Optional.ofNullable(instanceMetadata.get(INTERVAL_SEC)).map(Integer::valueOf).orElse(0)
        );
    }

    private static Map<String, Long> getDetails(Map<String, String> instanceMetadata, String prefix) {
        Map<String, Long> result = new HashMap<>();
        instanceMetadata.forEach((key, value) -> {
            // For the prefix "load-ratio.in.", the key "load-ratio.in.Query" with value "5"
            // becomes the entry Query=5; keys under other prefixes are skipped.
            if (key.startsWith(prefix)) {
                result.put(key.substring(prefix.length()), Long.valueOf(value));
            }
        });
        return result;
    }
}
