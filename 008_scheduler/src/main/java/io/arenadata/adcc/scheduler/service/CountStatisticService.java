/*
 * Declares a save operation that is given the calculation timestamp calculatedStatsTs.
 */
package io.arenadata.adcc.scheduler.service;

import java.time.LocalDateTime;

public interface CountStatisticService {
    void save(LocalDateTime calculatedStatsTs);
}
