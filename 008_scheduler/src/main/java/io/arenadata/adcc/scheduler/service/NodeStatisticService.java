/*
 * Declares collecting node statistics for a given calculation timestamp.
 */
package io.arenadata.adcc.scheduler.service;

import java.time.LocalDateTime;

public interface NodeStatisticService {
    void collect(LocalDateTime calculatedStatsTs);
}
