/*
 * Deletes data older than a cutoff in batches by passing a timestamp and a batch size to the
 * cleanup DAO.
 */
package io.arenadata.adcc.scheduler.service.impl;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.scheduler.dao.DataCleanupDao;
import io.arenadata.adcc.scheduler.service.DataCleanupService;

import java.sql.Timestamp;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
@AllArgsConstructor
public class DataCleanupServiceImpl implements DataCleanupService {
    private final DataCleanupDao dataCleanupDao;

    @Override
    public void execute(long expireDurationMs, int batchSize) {
        // Cutoff is clock time minus the expiry; for example, 86400000 ms removes data older than
        // one day.
        Timestamp timestamp = new Timestamp(CommonConfiguration.getSystemClock().millis() - expireDurationMs);
        this.dataCleanupDao.execute(timestamp, batchSize);
    }
}
