/*
 * Maps each sortable config column to three things: its API name, the SQL expression to order by,
 * and the storage versions that have it. fromValue finds a constant from its API name, and
 * forStorageVersion lists the API names allowed for a version.
 */
package io.arenadata.adcc.adb.resourcegroups;

import io.arenadata.common.StorageVersion;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum ResourceGroupConfigSortColumnName {
    GROUP_ID("groupId", "groupid", Set.of(StorageVersion.ADB_6, StorageVersion.ADB_7)),
    GROUP_NAME("resourceGroup", "groupname", Set.of(StorageVersion.ADB_6, StorageVersion.ADB_7)),
    /**
     * Numeric settings are cast with ::int before ordering, unlike the name and memory_auditor
     * columns.
     */
    CONCURRENCY("concurrency", "concurrency::int", Set.of(StorageVersion.ADB_6, StorageVersion.ADB_7)),
    CPU_RATE_LIMIT("cpuRateLimit", "cpu_rate_limit::int", Set.of(StorageVersion.ADB_6)),
    /**
     * Unlike ResourceGroupConfigAttribute, which splits memory limit into two version-specific
     * constants, this sort column serves both versions.
     */
    MEMORY_LIMIT("memLimit", "memory_limit::int", Set.of(StorageVersion.ADB_6, StorageVersion.ADB_7)),
    MEMORY_AUDITOR("memAuditor", "memory_auditor", Set.of(StorageVersion.ADB_6)),
    MEMORY_SHARED_QUOTA("memSharedQuota", "memory_shared_quota::int", Set.of(StorageVersion.ADB_6)),
    MEMORY_SPILL_RATIO("memSpillRatio", "memory_spill_ratio::int", Set.of(StorageVersion.ADB_6)),
    CPU_MAX_PERCENT("cpuMaxPercent", "cpu_max_percent::int", Set.of(StorageVersion.ADB_7)),
    CPU_WEIGHT("cpuWeight", "cpu_weight::int", Set.of(StorageVersion.ADB_7)),
    MIN_COST("minCost", "min_cost::int", Set.of(StorageVersion.ADB_7));

    @Getter
    private final String value;

    @Getter
    private final String sqlValue;

    @Getter
    private final Set<StorageVersion> supportedVersions;

    @Override
    public String toString() {
        return value;
    }

    /**
     * The match is exact and case-sensitive on the API name, not the SQL expression or the
     * constant name. A null or unknown value throws IllegalArgumentException.
     */
    public static ResourceGroupConfigSortColumnName fromValue(String value) {
        for (ResourceGroupConfigSortColumnName b : ResourceGroupConfigSortColumnName.values()) {
            if (b.value.equals(value)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }

    /**
     * For ADB_6 this gives eight names: groupId, resourceGroup, concurrency, cpuRateLimit,
     * memLimit, memAuditor, memSharedQuota and memSpillRatio. For ADB_7 it gives seven: groupId,
     * resourceGroup, concurrency, memLimit, cpuMaxPercent, cpuWeight and minCost.
     */
    public static Set<String> forStorageVersion(StorageVersion version) {
        return Arrays.stream(values())
                .filter(col -> col.supportedVersions.contains(version))
                .map(ResourceGroupConfigSortColumnName::getValue)
                .collect(Collectors.toSet());
    }
}
