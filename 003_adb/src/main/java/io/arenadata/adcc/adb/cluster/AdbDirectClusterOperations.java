package io.arenadata.adcc.adb.cluster;

import io.arenadata.adcc.common.enums.AdbVersion;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

/**
 * Extends AutoCloseable so callers can open it in try-with-resources and release it once finished.
 */
public interface AdbDirectClusterOperations extends AutoCloseable {

    /**
     * Get segment topology and return SegmentEntity list
     *
     * @return segment topology
     */
    Collection<SegmentEntity> getClusterTopology();

    /**
     * Get cluster available DB names
     *
     * @return DB names
     */
    Collection<String> fetchClusterDatabases();

    /**
     * Get adb version
     *
     * @return adb version
     */
    String getClusterVersion();

    /**
     * Get major cluster version
     *
     * @return major adb version
     */
    default Optional<AdbVersion> getAdbVersion() {
        var versionInfo = getClusterVersion();
        // Each enum type is matched as a substring of the version() text, in declaration order,
        // and the first match wins. If no type matches, the result is empty.
        return Arrays.stream(AdbVersion.values())
            .filter(v -> versionInfo.contains(v.getType()))
            .findFirst();
    }

    /**
     * Check if the function exists
     *
     * @return boolean
     */
    boolean isClusterFunctionExisted(String functionName);

}
