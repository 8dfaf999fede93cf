package io.arenadata.adcc.scheduler.service;

import io.arenadata.adcc.scheduler.service.dto.DataCleanupJobInfoDto;

public interface DataCleanupJobService {

    /**
     * Schedules cleanup on the cron expression with the given retention in milliseconds and batch
     * size.
     */
    void enable(String cron, long expireDurationMs, int batchSize);

    void pause();

    DataCleanupJobInfoDto getInfo();
}
