/*
 * Works out and caches the ADB storage version of each cluster. On the first request for an id,
 * get loads the cluster through the cluster service and matches its version string. Later calls
 * for that id are answered from a concurrent map.
 */
package io.arenadata.adcc.ui;

import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;
import io.arenadata.common.StorageVersion;
import io.arenadata.common.StorageVersionProvider;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class StorageVersionProviderImpl implements StorageVersionProvider {

    private final ClusterService clusterService;
    /**
     * Empty results are cached too, so a cluster whose version matched nothing is not loaded
     * again. Entries are never removed, so a later change to a cluster's version is not picked up.
     */
    private final ConcurrentMap<Integer, Optional<StorageVersion>> versionsByCluster = new ConcurrentHashMap<>();

    @Override
    public Optional<StorageVersion> get(final int clusterId) {
        // computeIfAbsent applies find at most once per id even under concurrent calls. If find
        // throws, nothing is stored and the exception reaches the caller.
        return versionsByCluster.computeIfAbsent(clusterId, this::find);
    }

    private Optional<StorageVersion> find(final int clusterId) {
        final ClusterDto cluster = clusterService.getById(clusterId);
        return StorageVersion.find(StorageVersion.StorageType.ADB, cluster.getVersion());
    }
}
