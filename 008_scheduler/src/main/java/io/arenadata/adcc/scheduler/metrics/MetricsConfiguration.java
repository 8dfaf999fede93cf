/*
 * Registers two ObjectSystemMetricsService beans. Both share the same metrics service, topology
 * provider and job properties and differ only in the DAO they write through: one is built on
 * QuerySystemMetricsDao and the other on TransactionSystemMetricsDao.
 */
package io.arenadata.adcc.scheduler.metrics;

import io.arenadata.adcc.scheduler.configuration.properties.job.SystemMetricsJobProperties;
import io.arenadata.adcc.scheduler.dao.impl.QuerySystemMetricsDao;
import io.arenadata.adcc.scheduler.dao.impl.TransactionSystemMetricsDao;
import io.arenadata.adcc.scheduler.service.SystemMetricsService;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class MetricsConfiguration {

    private final SystemMetricsService service;
    private final MetricsTopologyProvider topologyProvider;
    private final SystemMetricsJobProperties properties;

    @Bean
    public ObjectSystemMetricsService querySystemMetricsService(QuerySystemMetricsDao queryDao) {
        // The DAO is cast to ObjectSystemMetricsDao, so the injected bean must implement that
        // interface, or bean creation fails with ClassCastException.
        return new ObjectSystemMetricsService(service, topologyProvider, (ObjectSystemMetricsDao) queryDao, properties);
    }

    @Bean
    public ObjectSystemMetricsService transactionSystemMetricsService(TransactionSystemMetricsDao transactionDao) {
        return new ObjectSystemMetricsService(service, topologyProvider, (ObjectSystemMetricsDao) transactionDao,
                properties);
    }

}
