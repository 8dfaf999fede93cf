/*
 * Expands one process metric snapshot into several batch records through the injected factory.
 * Each record is then added to the metric queue one by one as a system metric, in the order the
 * factory returns them.
 */
package io.arenadata.adcc.service.system;

import ADBCC.agent.ProcessMetricSnapshot;

import io.arenadata.adcc.component.MetricQueue;
import io.arenadata.adcc.dto.record.BatchRecord;
import io.arenadata.adcc.factory.system.BatchRecordFactory;
import io.arenadata.adcc.service.ProcessSystemMetricService;

import java.util.Collection;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ProcessSystemMetricServiceImpl implements ProcessSystemMetricService {

    private final MetricQueue metricQueue;
    private final BatchRecordFactory<ProcessMetricSnapshot, Collection<BatchRecord>> batchRecordFactory;

    @Override
    public void create(final ProcessMetricSnapshot request) {
        batchRecordFactory.create(request).forEach(metricQueue::addSystemMetric);
    }
}
