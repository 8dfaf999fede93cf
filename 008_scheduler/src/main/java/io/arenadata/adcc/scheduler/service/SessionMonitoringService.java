/*
 * Declares a single execute step, with no arguments, for session monitoring.
 */
package io.arenadata.adcc.scheduler.service;

public interface SessionMonitoringService {

    void execute();
}
