/*
 * Declares storing a SystemMetrics snapshot together with its start time.
 */
package io.arenadata.adcc.scheduler.service;

import io.arenadata.adcc.scheduler.metrics.SystemMetrics;

import java.sql.Timestamp;

public interface SaveSystemMetricsService {
    void saveMetrics(Timestamp startTime, SystemMetrics systemMetrics);
}
