package io.arenadata.adcc.scheduler.service;

public interface DataCleanupService {
    /**
     * expireDurationMs is the retention window in milliseconds and batchSize sizes each batch.
     */
    void execute(long expireDurationMs, int batchSize);
}
