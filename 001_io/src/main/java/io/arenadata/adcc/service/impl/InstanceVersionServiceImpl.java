/*
 * Reports this service's name and version, as taken from Spring Boot build properties, in a
 * VersionInfo.
 */
package io.arenadata.adcc.service.impl;

import io.arenadata.adcc.common.model.version.VersionInfo;
import io.arenadata.adcc.service.InstanceVersionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.info.BuildProperties;
import org.springframework.stereotype.Service;

@Service
public class InstanceVersionServiceImpl implements InstanceVersionService {

    private final BuildProperties buildProperties;

    @Autowired
    public InstanceVersionServiceImpl(BuildProperties buildProperties) {
        this.buildProperties = buildProperties;
    }

    @Override
    public VersionInfo getVersion() {
        return new VersionInfo(buildProperties.getName(), buildProperties.getVersion());
    }
}
