package io.arenadata.adcc.ui.domains.instancemetadata.service;

/**
 * Update metadata
 */
public interface InstanceMetadataUpdateService {

    /**
     * Update version ADB cluster to metadata
     */
    void update();
}
