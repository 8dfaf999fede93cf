/*
 * Publishes the versions of all non-archived ADB clusters into this instance's Eureka metadata on
 * a fixed schedule. Each run lists clusters, asks for each one's version, serializes the results
 * as a JSON array and stores it under the ADB_VERSION key before re-registering the metadata. A
 * cluster whose version lookup fails still appears, with a null version and the exception message
 * as its error.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.netflix.appinfo.ApplicationInfoManager;

import io.arenadata.adcc.ui.common.adb.service.dto.AdbClusterInfoDto;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterInfoService;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;
import io.arenadata.adcc.ui.domains.instancemetadata.service.InstanceMetadataUpdateService;
import io.arenadata.grpc.components.InstanceMetadataType;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class InstanceMetadataUpdateServiceImpl implements InstanceMetadataUpdateService {

    private static final Logger log = LoggerFactory.getLogger(InstanceMetadataUpdateServiceImpl.class);

    private final ClusterInfoService clusterInfoService;
    private final ClusterService clusterService;
    private final ApplicationInfoManager applicationInfoManager;
    private final ObjectMapper objectMapper;

    public InstanceMetadataUpdateServiceImpl(ClusterInfoService clusterInfoService, ClusterService clusterService,
                                             @Qualifier("eurekaApplicationInfoManager")
                                                     ApplicationInfoManager applicationInfoManager,
                                             ObjectMapper objectMapper) {

        this.clusterInfoService = clusterInfoService;
        this.clusterService = clusterService;
        this.applicationInfoManager = applicationInfoManager;
        this.objectMapper = objectMapper;
    }

    /**
     * The period in milliseconds comes from eureka.client.metadataRefreshFixedRateMs; SneakyThrows
     * lets a JSON serialization failure escape without a throws clause, and since that happens
     * before the put, the metadata stays unchanged for that run.
     */
    @Override
    @SneakyThrows
    @Scheduled(fixedRateString = "${eureka.client.metadataRefreshFixedRateMs}")
    public void update() {
        // The current metadata map is taken, only its ADB_VERSION entry is overwritten, and the
        // same map is passed back, so other keys stay as they were.
        final Map<String, String> metadata = applicationInfoManager.getInfo().getMetadata();
        String clusterVersionJsonStr = objectMapper.writeValueAsString(createAdbClusterInfos());
        metadata.put(InstanceMetadataType.ADB_VERSION.getValue(), clusterVersionJsonStr);
        applicationInfoManager.registerAppMetadata(metadata);
        log.info("Refreshed adb cluster versions");
    }

    /**
     * No clusters, or only archived ones, yields an empty list, which serializes as [].
     */
    private List<AdbClusterInfoDto> createAdbClusterInfos() {
        return clusterService.get().stream()
                .filter(clusterDto -> !clusterDto.isArchived())
                .map(this::createAdbClusterInfo)
                .collect(Collectors.toList());
    }

    private AdbClusterInfoDto createAdbClusterInfo(ClusterDto cluster) {
        String version = null;
        String error = null;
        // Catching here keeps failures per cluster, so one unreachable cluster does not stop the
        // others from being reported.
        try {
            version = clusterService.getVersion(cluster.getId());
        } catch (Exception e) {
            log.error("Error in getting adb cluster version", e);
            error = e.getMessage();
        }
        return new AdbClusterInfoDto(cluster.getName(), version, error);
    }
}
