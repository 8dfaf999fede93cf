/*
 * Lists the resource group settings that can be changed and the storage versions that accept each
 * one. Each constant gives its name for SQL through getAttributeName and turns a value into SQL
 * text with formatValue. forStorageVersion picks the constants valid for a version.
 */
package io.arenadata.adcc.adb.resourcegroups;

import io.arenadata.common.StorageVersion;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import org.apache.commons.lang3.ObjectUtils;

public enum ResourceGroupConfigAttribute {
    CONCURRENCY(Set.of(StorageVersion.ADB_6, StorageVersion.ADB_7)),
    CPUSET(Set.of(StorageVersion.ADB_6, StorageVersion.ADB_7)),
    MEMORY_LIMIT(Set.of(StorageVersion.ADB_6)),
    CPU_RATE_LIMIT(Set.of(StorageVersion.ADB_6)),
    MEMORY_SHARED_QUOTA(Set.of(StorageVersion.ADB_6)),
    MEMORY_SPILL_RATIO(Set.of(StorageVersion.ADB_6)),
    MEMORY_LIMIT_MB("MEMORY_LIMIT", Set.of(StorageVersion.ADB_7)),
    CPU_MAX_PERCENT(Set.of(StorageVersion.ADB_7)),
    CPU_WEIGHT(Set.of(StorageVersion.ADB_7)),
    MIN_COST(Set.of(StorageVersion.ADB_7));

    /**
     * This is null for every constant except MEMORY_LIMIT_MB. That constant maps to
     * "MEMORY_LIMIT", so on both versions the attribute is written under the same name.
     */
    private String attributeName;
    @Getter
    private Set<StorageVersion> supportedVersions;

    ResourceGroupConfigAttribute(String attributeName, Set<StorageVersion> supportedVersions) {
        this.attributeName = attributeName;
        this.supportedVersions = supportedVersions;
    }

    ResourceGroupConfigAttribute(Set<StorageVersion> supportedVersions) {
        this(null, supportedVersions);
    }

    public String getAttributeName() {
        return ObjectUtils.firstNonNull(attributeName, this.name());
    }

    /**
     * CPUSET is quoted as a string literal with any inner quotes doubled: 1,3 becomes '1,3' and
     * a'b becomes 'a''b'. Every other attribute is written through toString, so a null value
     * throws NullPointerException there.
     */
    public String formatValue(Object attrValue) {
        if (CPUSET == this) { //String value
            return "'" + String.valueOf(attrValue).replace("'", "''") + "'";
        }
        return attrValue.toString();
    }

    /**
     * For ADB_6 this yields CONCURRENCY, CPUSET, MEMORY_LIMIT, CPU_RATE_LIMIT, MEMORY_SHARED_QUOTA
     * and MEMORY_SPILL_RATIO. For ADB_7 it yields CONCURRENCY, CPUSET, MEMORY_LIMIT_MB,
     * CPU_MAX_PERCENT, CPU_WEIGHT and MIN_COST.
     */
    public static Set<ResourceGroupConfigAttribute> forStorageVersion(StorageVersion version) {
        return Arrays.stream(values())
                .filter(attr -> attr.supportedVersions.contains(version))
                .collect(Collectors.toSet());
    }
}
