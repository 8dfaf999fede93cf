package io.arenadata.adcc.ui.domains.job.service;

public interface SessionMonitoringJobService {
    /**
     * Enabling is tied to one database id; disabling takes no argument.
     */
    void enable(int databaseId);

    void disable();
}
