/*
 * Wires the process system-metric pipeline. ProcessSystemMetricServiceImpl pushes records into the
 * main metric queue, and those records are built by the ClickHouse batch record factory from
 * ProcessMetricSnapshot inputs. The database service is built from the ClickhouseHelper injected
 * through the Lombok-generated constructor.
 */
package io.arenadata.adcc.configuration;

import ADBCC.agent.ProcessMetricSnapshot;

import io.arenadata.adcc.component.MetricQueue;
import io.arenadata.adcc.dto.record.BatchRecord;
import io.arenadata.adcc.factory.system.BatchRecordFactory;
import io.arenadata.adcc.factory.system.ChProcessSystemBatchRecordFactory;
import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;
import io.arenadata.adcc.service.ProcessSystemMetricService;
import io.arenadata.adcc.service.impl.SystemMetricDatabaseService;
import io.arenadata.adcc.service.system.ProcessSystemMetricServiceImpl;

import java.util.Collection;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@RequiredArgsConstructor
@Configuration
public class ProcessSystemMetricConfiguration {

    private final ClickhouseHelper clickhouseHelper;

    @Bean
    public SystemMetricDatabaseService systemMetricDatabaseService() {
        return new SystemMetricDatabaseService(clickhouseHelper);
    }

    @Bean
    public ProcessSystemMetricService processSystemMetricService(MetricQueue metricQueue) {
        // Two MetricQueue beans exist, so the parameter name metricQueue is what selects the main
        // queue over metricDlq. The factory call here returns the same singleton bean that the
        // container registers.
        return new ProcessSystemMetricServiceImpl(metricQueue, chProcessSystemBatchRecordFactory());
    }

    @Bean
    public BatchRecordFactory<ProcessMetricSnapshot, Collection<BatchRecord>> chProcessSystemBatchRecordFactory() {
        return new ChProcessSystemBatchRecordFactory();
    }

}
