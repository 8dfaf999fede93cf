/*
 * Turns an incoming node metric for a query on a given cluster into a create record and puts it on
 * the shared metric queue. The record carries the cluster-qualified query label, the configured
 * retry count for node metric creation, the node and segment ids and the tuple count.
 */
package io.arenadata.adcc.service.impl;

import ADBCC.agent.Plan;

import io.arenadata.adcc.component.MetricQueue;
import io.arenadata.adcc.configuration.properties.RetryCountProperties;
import io.arenadata.adcc.dto.record.NodeMetricCreateBatchRecord;
import io.arenadata.adcc.service.NodeMetricService;
import io.arenadata.adcc.utils.Utils;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@AllArgsConstructor
public class NodeMetricServiceImpl implements NodeMetricService {

    private final MetricQueue metricQueue;
    private final RetryCountProperties retryCountProperties;

    @Override
    public void create(int cluster, final Plan.Node.NodeMetric request) {
        String label = Utils.getLabel(request.getQueryId(), cluster);
        metricQueue.nodeMetricCreate(new NodeMetricCreateBatchRecord(label,
                retryCountProperties.getCreateNodeMetric(), request.getNodeId(),
                request.getSegId(), request.getTuplesCount()));
    }
}
