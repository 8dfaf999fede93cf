package io.arenadata.adcc.service;

import ADBCC.agent.Plan;
import ADBCC.agent.Query;

/**
 * Creation and update take int ids; the terminate and query-error paths take long session and tm
 * ids.
 */
public interface NodeService {
    void create(int planId, Plan plan);

    void update(int pipelineId, Plan.Node.NodeStatus status);

    void terminate(long sessionId, String cluster, long tmId);

    void updateOnQueryError(long sessionId, Query.QueryStatus status, String message, long tmId);

    void updateOnQueryUnknown(long sessionId, String cluster, long tmId);
}
