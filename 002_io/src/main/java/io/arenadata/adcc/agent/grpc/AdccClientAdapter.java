/*
 * Implements AdccClient by forwarding every call unchanged to a wrapped AdccClient, with no extra
 * logic, filtering or error handling. A subclass can override only the calls it wants to change
 * and reach the wrapped client for the rest.
 */
package io.arenadata.adcc.agent.grpc;

import ADBCC.agent.Plan;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.Query;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;
import ADBCC.agent.TransactionStatus;

import io.arenadata.adcc.agent.dto.ShortQueryGroupDto;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AdccClientAdapter implements AdccClient {

    /**
     * Protected so subclasses can call the wrapped client directly; it is set once through the
     * Lombok constructor and never replaced.
     */
    protected final AdccClient delegate;

    @Override
    public void createQuery(Query query) {
        delegate.createQuery(query);
    }

    @Override
    public void updateQuery(Query.QueryStatus queryStatus) {
        delegate.updateQuery(queryStatus);
    }

    @Override
    public void createNodeMetric(Plan.Node.NodeMetric nodeMetric) {
        delegate.createNodeMetric(nodeMetric);
    }

    @Override
    public void createPlan(Plan plan) {
        delegate.createPlan(plan);
    }

    @Override
    public void updatePlan(Plan.Node.NodeStatus nodeStatus) {
        delegate.updatePlan(nodeStatus);
    }

    @Override
    public void updateResourceGroup(TransactionResourceGroup message) {
        delegate.updateResourceGroup(message);
    }

    @Override
    public void createOrUpdateTxn(TransactionStatus status) {
        delegate.createOrUpdateTxn(status);
    }

    @Override
    public void sendMetrics(ProcessMetricSnapshot processMetric) {
        delegate.sendMetrics(processMetric);
    }

    @Override
    public void processSpills(SpillSnapshot spillSnapshot) {
        delegate.processSpills(spillSnapshot);
    }

    @Override
    public void addMetricCounters(long activeTransactionCount, long activeQueryCount) {
        // Passes both counts in the same order it receives them, transactions first, then queries.
        delegate.addMetricCounters(activeTransactionCount, activeQueryCount);
    }

    @Override
    public void saveShortQueryGroup(ShortQueryGroupDto input) {
        delegate.saveShortQueryGroup(input);
    }
}
