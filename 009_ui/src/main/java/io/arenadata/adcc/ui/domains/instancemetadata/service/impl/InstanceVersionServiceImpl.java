/*
 * Reports this application's name and version as read from Spring Boot build properties, which
 * come from the build-info metadata written when the application is packaged.
 */
package io.arenadata.adcc.ui.domains.instancemetadata.service.impl;

import io.arenadata.adcc.common.model.version.VersionInfo;
import io.arenadata.adcc.ui.domains.instancemetadata.service.InstanceVersionService;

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
