/*
 * Runs cleanup up to a temporal border, taking batchSize per step.
 */
package io.arenadata.adcc.scheduler.dao;

import java.sql.Timestamp;

public interface DataCleanupDao {
    void execute(Timestamp temporalBorder, int batchSize);
}
