/*
 * Lists the extension settings the UI manages and gives each a fixed position, so settings read by
 * name can be put into that order. GUC_INDEX_MAP is built once, when the enum is initialized, and
 * getIndexByName looks positions up in it.
 */
package io.arenadata.adcc.common.enums.cluster;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * Cluster settings (GUCs) of the extension that the UI reads and changes. The name is the setting
 * name as pg_settings lists it.
 */
@Getter
public enum ClusterGuc {
    ADCC_MONITOR_INNER_QUERIES("adcc.monitor_inner_queries"),
    ADCC_MONITOR_UTILITY_INNER_QUERIES("adcc.monitor_utility_inner_queries"),
    ADCC_EXPLAIN_LOG_ANALYZE("adcc.explain_log_analyze"),
    ADCC_EXPLAIN_LOG_BUFFERS("adcc.explain_log_buffers"),
    ADCC_EXPLAIN_LOG_TIMING("adcc.explain_log_timing"),
    ADCC_EXPLAIN_LOG_VERBOSE("adcc.explain_log_verbose"),
    ADCC_EXPLAIN_LOG_MIN_DURATION("adcc.explain_log_min_duration");

    /**
     * Setting name to its position in the declaration order, which is the order the settings are
     * listed in.
     */
    public static final Map<String, Integer> GUC_INDEX_MAP = Arrays.stream(values())
            .collect(Collectors.toUnmodifiableMap(ClusterGuc::getName, ClusterGuc::ordinal));

    /**
     * Used as the map key, so no two constants may share a name; toUnmodifiableMap throws on a
     * duplicate key and the enum would then fail to initialize.
     */
    private final String name;

    ClusterGuc(String name) {
        this.name = name;
    }

    /**
     * Returns null for a name that is not listed here.
     */
    public static Integer getIndexByName(String name) {
        // For example, getIndexByName("adcc.explain_log_timing") returns 4, that constant's
        // ordinal.
        return GUC_INDEX_MAP.get(name);
    }
}
