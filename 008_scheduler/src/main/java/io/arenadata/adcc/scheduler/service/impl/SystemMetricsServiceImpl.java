/*
 * Reads system metrics for a range of bucket ids by delegating each call to SystemMetricsDao.
 * getMetrics wraps the segment metrics in a SystemMetrics, and the other two methods return the
 * DAO's Optional results unchanged.
 */
package io.arenadata.adcc.scheduler.service.impl;

import io.arenadata.adcc.scheduler.dao.SystemMetricsDao;
import io.arenadata.adcc.scheduler.dao.entity.metric.SystemTotalMetricEntity;
import io.arenadata.adcc.scheduler.metrics.SystemMetrics;
import io.arenadata.adcc.scheduler.service.SystemMetricsService;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class SystemMetricsServiceImpl implements SystemMetricsService {

    private final SystemMetricsDao systemMetricsDao;

    @Override
    public SystemMetrics getMetrics(long bucketFrom, long bucketTo) {
        // Both bucket bounds are passed to the DAO as given, with no check on their order.
        return new SystemMetrics(systemMetricsDao.getSegmentMetrics(bucketFrom, bucketTo));
    }

    @Override
    public Optional<SystemTotalMetricEntity> getTotalMetric(long bucketFrom, long bucketTo, long sessionId) {
        return systemMetricsDao.getTotalMetric(bucketFrom, bucketTo, sessionId);
    }

    @Override
    public Optional<Long> getMaxBucketId() {
        return systemMetricsDao.getMaxBucketId();
    }

}
