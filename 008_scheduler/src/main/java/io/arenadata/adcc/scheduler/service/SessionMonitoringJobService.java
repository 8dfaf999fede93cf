/*
 * Declares enabling the session monitoring job with an interval.
 */
package io.arenadata.adcc.scheduler.service;

public interface SessionMonitoringJobService {

    void enable(int interval);
}
