/*
 * Looks up a cluster's connection details and version by id, empty when unknown.
 */
package io.arenadata.adcc.adb.core;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;

import java.util.Optional;

public interface ClusterInfoProvider {
    Optional<ClusterInfo> get(int clusterId);

    record ClusterInfo(int clusterId, DatabaseConnectionDto connection, int version) {}
}
