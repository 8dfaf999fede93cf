package io.arenadata.adcc.service;

import ADBCC.agent.Plan;

/**
 * Stores one node metric under the label built from its query id and the given clusterId.
 */
public interface NodeMetricService {
    void create(int clusterId, Plan.Node.NodeMetric nodeMetric);
}
