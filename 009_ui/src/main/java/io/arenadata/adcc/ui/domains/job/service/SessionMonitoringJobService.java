package io.arenadata.adcc.ui.domains.job.service;

public interface SessionMonitoringJobService {
    /**
     * Enabling takes the job's update interval; disabling takes no argument.
     */
    void enable(int interval);

    void disable();
}
