/*
 * Publishes this instance's current load ratio, together with a caller-given interval, as Eureka
 * application metadata. Each call rebuilds the metadata from a fresh provider reading and
 * registers it through the client's application info manager.
 */
package io.arenadata.adcc.service.impl;

import com.netflix.discovery.EurekaClient;

import io.arenadata.adcc.common.mapper.LoadRatioInfoMapper;
import io.arenadata.adcc.service.InstanceMetadataUpdateService;
import io.arenadata.adcc.service.provider.LoadRatioProvider;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class InstanceMetadataUpdateServiceImpl implements InstanceMetadataUpdateService {

    private final LoadRatioProvider loadRatioProvider;
    private final EurekaClient eurekaClient;

    @Override
    public void update(final int interval) {
        eurekaClient.getApplicationInfoManager()
                .registerAppMetadata(LoadRatioInfoMapper
                        .getInstanceMetadata(loadRatioProvider.get(), interval));
    }
}
