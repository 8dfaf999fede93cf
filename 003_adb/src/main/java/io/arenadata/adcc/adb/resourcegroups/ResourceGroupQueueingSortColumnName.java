/*
 * Lists the columns that queued commands can be sorted by, with the storage versions that have
 * each one. validateSortColumn checks an API name against a version before use, and fromValue
 * turns an accepted name into its constant.
 */
package io.arenadata.adcc.adb.resourcegroups;

import io.arenadata.common.StorageVersion;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum ResourceGroupQueueingSortColumnName {
    DATABASE("database", Set.of(StorageVersion.ADB_6, StorageVersion.ADB_7)),
    SESSION_ID("sessionId", Set.of(StorageVersion.ADB_6, StorageVersion.ADB_7)),
    PID("pid", Set.of(StorageVersion.ADB_6, StorageVersion.ADB_7)),
    USER_NAME("username", Set.of(StorageVersion.ADB_6, StorageVersion.ADB_7)),
    /**
     * Only ADB_6 has this column, so it is the single name whose validity depends on the version.
     */
    QUEUEING_DURATION("queueingDuration", Set.of(StorageVersion.ADB_6));

    @Getter
    private final String value;
    @Getter
    private final Set<StorageVersion> supportedVersions;

    @Override
    public String toString() {
        return value;
    }

    /**
     * The match is exact and case-sensitive, and it ignores the version. A caller should run
     * validateSortColumn first if version support matters.
     */
    public static ResourceGroupQueueingSortColumnName fromValue(String value) {
        return Arrays.stream(ResourceGroupQueueingSortColumnName.values())
                .filter(b -> b.value.equals(value))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unexpected value '" + value + "'"));
    }

    /**
     * A null name means no sorting was asked for and passes silently. For example,
     * "queueingDuration" with ADB_7 throws IllegalArgumentException, and the message lists the
     * four allowed names: database, sessionId, pid and username.
     */
    public static void validateSortColumn(String sortColumnName, StorageVersion storageVersion) {
        if (sortColumnName == null) return;
        Set<String> allowed = forStorageVersion(storageVersion);
        if (!allowed.contains(sortColumnName)) {
            throw new IllegalArgumentException(String.format("The specified sort column '%s' does not exist for version '%s'. Available values: %s", sortColumnName, storageVersion, allowed));
        }
    }

    private static Set<String> forStorageVersion(StorageVersion version) {
        return Arrays.stream(values())
                .filter(col -> col.supportedVersions.contains(version))
                .map(ResourceGroupQueueingSortColumnName::getValue)
                .collect(Collectors.toSet());
    }
}
