package io.arenadata.adcc.scheduler.service;

public interface UpdateStatusService {
    /**
     * Scoped to a single cluster per call.
     */
    void update(int clusterId);
}
