/*
 * Lists the operations that push agent data: queries and their status, plans and node status or
 * metrics, transactions and resource groups, process metrics, spills, counters and short query
 * groups.
 */
package io.arenadata.adcc.agent.grpc;

import ADBCC.agent.Plan;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.Query;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;

import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;

public interface AdccClient {
    void createQuery(Query message);
    void updateQuery(Query.QueryStatus message);
    void createNodeMetric(Plan.Node.NodeMetric nodeMetric);
    void createPlan(Plan message);
    void updatePlan(Plan.Node.NodeStatus message);
    void updateResourceGroup(TransactionResourceGroup message);
    void createOrUpdateTxn(TransactionStatus message);
    void sendMetrics(ProcessMetricSnapshot processMetric);
    void processSpills(SpillSnapshot spillSnapshot);
    /**
     * Takes the current counts of active transactions and active queries together.
     */
    void addMetricCounters(long activeTransactionCount, long activeQueryCount);
    void saveShortQueryGroup(ShortQueryGroupDto input);
}
