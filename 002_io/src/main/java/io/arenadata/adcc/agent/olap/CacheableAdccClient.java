/*
 * Wraps another client and checks the state provider for every plan-related message, using the
 * label of its query id. Messages of active queries go straight to the delegate. The others are
 * parked in the query's snapshot, which the provider hands to the listener registered in the
 * constructor when the query turns active, so buffered data still reaches the delegate. Each check
 * and its buffering run under the provider's monitor.
 */
package io.arenadata.adcc.agent.olap;

import ADBCC.agent.Plan;
import ADBCC.agent.SpillSnapshot;

import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.grpc.AdccClientAdapter;
import io.arenadata.adcc.agent.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes a query's plan, node statuses, node metrics and spills on only while the query is active.
 * Until then plans, node statuses and spills are buffered in the query's snapshot, which is sent
 * when the query becomes active; node metrics of inactive queries are dropped.
 */
public class CacheableAdccClient extends AdccClientAdapter {

    private final ObjectStateProvider<QuerySnapshot> stateProvider;

    public CacheableAdccClient(final AdccClient delegate, final ObjectStateProvider<QuerySnapshot> stateProvider) {
        super(delegate);
        this.stateProvider = stateProvider;
        // The replay goes to the delegate, not through this client, so the buffered messages are
        // not checked again.
        stateProvider.addOnObjectActiveListener(snapshot -> snapshot.apply(delegate));
    }

    @Override
    public void createNodeMetric(final Plan.Node.NodeMetric nodeMetric) {
        // Holding the provider's monitor keeps the check and the buffering together. With
        // ExecutorObjectStateProvider, whose activate is synchronized on itself, a message cannot
        // be parked in a snapshot that has already been replayed.
        synchronized (stateProvider) {
            if (stateProvider.isObjectActive(Utils.getLabel(nodeMetric.getQueryId()))) {
                delegate.createNodeMetric(nodeMetric);
            }
        }
    }

    @Override
    public void createPlan(final Plan plan) {
        final String label = Utils.getLabel(plan.getQueryId());
        synchronized (stateProvider) {
            if (stateProvider.isObjectActive(label)) {
                delegate.createPlan(plan);
            } else {
                stateProvider.getObjectSnapshot(label).setPlan(plan);
            }
        }
    }

    @Override
    public void updatePlan(final Plan.Node.NodeStatus nodeStatus) {
        final String label = Utils.getLabel(nodeStatus.getQueryId());
        synchronized (stateProvider) {
            if (stateProvider.isObjectActive(label)) {
                delegate.updatePlan(nodeStatus);
            } else {
                stateProvider.getObjectSnapshot(label).addNodeStatus(nodeStatus);
            }
        }
    }

    /**
     * Spills of active queries go on in one snapshot with the original stamp and cluster; the
     * others are buffered per query.
     */
    @Override
    public void processSpills(final SpillSnapshot spillSnapshot) {
        final List<SpillSnapshot.Spill> activeSpills = new ArrayList<>();
        // Spills of inactive queries are grouped by label first, so each snapshot gets one
        // setSpills call per snapshot received, e.g. spills of q1, q2, q1 become q1 with two
        // spills and q2 with one.
        final Map<String, List<SpillSnapshot.Spill>> inactiveSpills = new HashMap<>();
        synchronized (stateProvider) {
            spillSnapshot.getSpillsList().forEach(spill -> {
                final String label = Utils.getLabel(spill.getQueryId());
                if (stateProvider.isObjectActive(label)) {
                    activeSpills.add(spill);
                } else {
                    inactiveSpills.computeIfAbsent(label, k -> new ArrayList<>()).add(spill);
                }
            });
            inactiveSpills.forEach((label, spills) -> stateProvider.getObjectSnapshot(label).setSpills(spills));
        }
        // The delegate is called outside the lock and only when at least one spill is active, e.g.
        // three spills with one of them active forward a snapshot of that one spill; with none
        // active nothing is sent.
        if (!activeSpills.isEmpty()) {
            delegate.processSpills(SpillSnapshot.newBuilder()
                    .addAllSpills(activeSpills)
                    .setStamp(spillSnapshot.getStamp())
                    .setCluster(spillSnapshot.getCluster())
                    .build());
        }
    }
}
