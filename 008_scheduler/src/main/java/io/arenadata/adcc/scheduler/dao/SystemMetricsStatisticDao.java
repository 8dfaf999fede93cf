/*
 * Saves per-host metric statistics in bulk and returns the latest stored host datetime, empty when
 * there is none.
 */
package io.arenadata.adcc.scheduler.dao;

import io.arenadata.adcc.scheduler.dao.dto.SystemMetricsStatisticHostDaoDto;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Optional;

public interface SystemMetricsStatisticDao {
    void saveHostStatistic(Collection<SystemMetricsStatisticHostDaoDto> statistics);

    Optional<Timestamp> getHostLastDatetime();
}
