package io.arenadata.adcc.scheduler.service;

public interface DataCleanupService {
    /**
     * numberOfDaysToKeep is the retention window and batchSize sizes each batch.
     */
    void execute(long numberOfDaysToKeep, int batchSize);
}
