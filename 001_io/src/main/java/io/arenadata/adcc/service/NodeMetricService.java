package io.arenadata.adcc.service;

import ADBCC.agent.Plan;

/**
 * Stores one node metric under the given tmId.
 */
public interface NodeMetricService {
    void create(int tmId, Plan.Node.NodeMetric nodeMetric);
}
