/*
 * Resolves a cluster's ADB storage version from the version string on its stored connection
 * record, and caches the answer per cluster id for the life of the bean.
 */
package io.arenadata.adcc.scheduler;

import io.arenadata.adcc.scheduler.dao.ClusterDao;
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
    private final ClusterDao clusterDao;
    /**
     * Empty results are cached too, so an unknown cluster or an unrecognised version is looked up
     * once and then stays empty until restart.
     */
    private final ConcurrentMap<Integer, Optional<StorageVersion>> versionsByCluster = new ConcurrentHashMap<>();

    @Override
    public Optional<StorageVersion> get(int clusterId) {
        // computeIfAbsent runs find at most once per cluster id; later calls return the cached
        // Optional without touching the DAO.
        return versionsByCluster.computeIfAbsent(clusterId, this::find);
    }

    private Optional<StorageVersion> find(int clusterId) {
        return clusterDao.getById(clusterId)
                .flatMap(cluster -> StorageVersion.find(StorageVersion.StorageType.ADB, cluster.getVersion()));
    }
}
