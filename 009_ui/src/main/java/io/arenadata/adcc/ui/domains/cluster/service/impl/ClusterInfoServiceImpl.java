/*
 * Answers questions about a live cluster by calling the direct ADB operations with the given
 * connection details. Those details are first passed through Transformers.databaseConnectionDto.
 * One method lists the cluster's databases and the other reads its version string.
 */
package io.arenadata.adcc.ui.domains.cluster.service.impl;

import io.arenadata.adcc.adb.cluster.AdbDirectClusterOperationsSupport;
import io.arenadata.adcc.ui.common.utils.Transformers;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterInfoService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterConnectionDto;

import java.util.Collection;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ClusterInfoServiceImpl implements ClusterInfoService {
    private final AdbDirectClusterOperationsSupport directClusterOperations;

    @Override
    public Collection<String> fetchDatabases(final ClusterConnectionDto dto) {
        // The ADB support object returns the collection of database names, and this method passes
        // it back unchanged.
        return directClusterOperations.fetchClusterDatabases(Transformers.databaseConnectionDto(dto));
    }

    @Override
    public String getVersion(ClusterConnectionDto dto) {
        // The version string comes back exactly as the direct ADB operations return it.
        return directClusterOperations.getClusterVersion(Transformers.databaseConnectionDto(dto));
    }
}
