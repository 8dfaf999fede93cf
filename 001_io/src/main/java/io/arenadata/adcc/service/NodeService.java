package io.arenadata.adcc.service;

import ADBCC.agent.Plan;
import ADBCC.agent.Query;

/**
 * Creation and update take the int cluster id; the terminate and query-error paths take the long
 * query id, the query label and the finish stamp.
 */
public interface NodeService {
    void create(int clusterId, Plan plan);

    void update(int clusterId, Plan.Node.NodeStatus status);

    void terminate(long queryId, String queryLabel, long finishStamp);

    void updateOnQueryError(long queryId, Query.QueryStatus status, String queryLabel, long finishStamp);

    void updateOnQueryUnknown(long queryId, String queryLabel, long finishStamp);
}
