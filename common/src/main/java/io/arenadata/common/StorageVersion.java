/*
 * Each constant pairs a storage type with a major version number, and find picks the constant that
 * matches both.
 */
package io.arenadata.common;

import java.util.Arrays;
import java.util.Optional;

/**
 * Versions of the monitored storage that the DAOs are written for.
 */
public enum StorageVersion {
    ADB_6(StorageType.ADB, 6),
    ADB_7(StorageType.ADB, 7);

    public final StorageType storageType;
    public final int versionNumber;

    StorageVersion(StorageType storageType, int versionNumber) {
        this.storageType = storageType;
        this.versionNumber = versionNumber;
    }

    /**
     * The version of the given type with this number; empty for a null or unknown number.
     */
    public static Optional<StorageVersion> find(StorageType storageType, Integer versionNumber) {
        // The null test sits before the comparison, so && stops short and the Integer is never
        // unboxed while null.
        return Arrays.stream(values())
            .filter(version -> version.storageType == storageType)
            .filter(version -> versionNumber != null && version.versionNumber == versionNumber)
            .findFirst();
    }

    /**
     * Compared with == in find, which is correct for enum constants because each exists once.
     */
    public enum StorageType {
        ADB
    }
}
