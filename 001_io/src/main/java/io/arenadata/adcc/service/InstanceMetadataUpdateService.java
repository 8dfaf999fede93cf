package io.arenadata.adcc.service;

/**
 * The scheduler passes eureka.update-delay converted to whole seconds.
 */
public interface InstanceMetadataUpdateService {
    /**
     * function to update instances metadata in Eureka registry
     *
     * @param clientConsiderDeadInstanceTimeoutSec client's consider dead instance timeout in sec
     */
    void update(int clientConsiderDeadInstanceTimeoutSec);
}
