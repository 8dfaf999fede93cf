/*
 * Turns a batch of system metrics into per-host statistics and saves them, starting from the last
 * host bucket already stored. saveMetrics reads that bucket id from the DAO and passes it with the
 * metrics to a HostMetricsCalculator. It then hands the calculated statistics to
 * saveHostStatistic.
 */
package io.arenadata.adcc.scheduler.service.impl;

import io.arenadata.adcc.common.util.MetricUtil;
import io.arenadata.adcc.scheduler.configuration.properties.job.SystemMetricsJobProperties;
import io.arenadata.adcc.scheduler.dao.SystemMetricsStatisticDao;
import io.arenadata.adcc.scheduler.metrics.HostMetricsCalculator;
import io.arenadata.adcc.scheduler.metrics.SystemMetrics;
import io.arenadata.adcc.scheduler.service.SaveSystemMetricsService;

import java.sql.Timestamp;

import lombok.val;

import org.springframework.stereotype.Service;

@Service
public class SystemMetricsStatisticService implements SaveSystemMetricsService {

    private final SystemMetricsStatisticDao systemMetricsStatisticDao;
    private final HostMetricsCalculator calculator;

    /**
     * The calculator is created here from the job properties, so each instance of this service
     * owns its own calculator rather than receiving a shared one.
     */
    public SystemMetricsStatisticService(SystemMetricsStatisticDao systemMetricsStatisticDao,
                                         SystemMetricsJobProperties properties) {
        this.systemMetricsStatisticDao = systemMetricsStatisticDao;
        this.calculator = new HostMetricsCalculator(properties);
    }

    @Override
    public void saveMetrics(Timestamp firstBucketTime, SystemMetrics metrics) {
        // Last host bucket already saved, as a bucket id. With nothing saved yet, it falls back to
        // the first metrics bucket id, minus 1. Example: 100 becomes
        // 99, 0 becomes -1.
        val hostLastBucketId = systemMetricsStatisticDao.getHostLastDatetime()
                .map(Timestamp::toLocalDateTime)
                .map(MetricUtil::toBucketId)
                .orElseGet(() -> metrics.getFirstBucketId() - 1);
        // The calculated host statistics are stored with a single saveHostStatistic call.
        systemMetricsStatisticDao.saveHostStatistic(calculator.calculate(metrics, hostLastBucketId));
    }

}
