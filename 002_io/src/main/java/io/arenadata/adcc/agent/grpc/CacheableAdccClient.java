/*
 * Wraps another AdccClient and defers per-query messages (plans, node metrics, node statuses,
 * spills) until a MessageCache marks the query's label active. Messages for inactive labels are
 * stored in a cache2k QuerySnapshot cache keyed by label. When the MessageCache fires its
 * on-active listener, each active label's snapshot is removed and replayed to the delegate in one
 * pass. Resource-group, process-metric and counter messages always go straight through. Subclasses
 * add query and transaction handling and share the delegate, snapshot cache and timeout through
 * protected fields.
 */
package io.arenadata.adcc.agent.grpc;

import ADBCC.agent.Plan;
import ADBCC.agent.ProcessMetricSnapshot;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TransactionResourceGroup;

import io.arenadata.adcc.agent.cache.MessageCache;
import io.arenadata.adcc.agent.service.Stoppable;
import io.arenadata.adcc.agent.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cache2k.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CacheableAdccClient implements AdccClient, Stoppable {

    private static final Logger logger = LoggerFactory.getLogger(CacheableAdccClient.class);

    protected final AdccClient delegate;
    protected final Cache<String, QuerySnapshot> querySnapshotCache;
    private final MessageCache messageCache;

    /**
     * Passed to QuerySnapshot.apply so that queries which finished within this many seconds of
     * starting are dropped rather than replayed.
     */
    protected final int moveToActiveTimeoutSeconds;

    public CacheableAdccClient(final AdccClient delegate, final MessageCache messageCache, final Cache<String, QuerySnapshot> querySnapshotCache, final int moveToActiveTimeoutSeconds) {
        this.delegate = delegate;
        this.messageCache = messageCache;
        this.moveToActiveTimeoutSeconds = moveToActiveTimeoutSeconds;
        this.querySnapshotCache = querySnapshotCache;
        // The listener is registered in the constructor, so each instance hooks into the message
        // cache exactly once, and that cache then calls back with batches of active labels.
        this.messageCache.addOnActiveListener(activeQueries -> {
            // An empty batch returns early, which skips the timing and logging work.
            if (activeQueries.isEmpty()) {
                return;
            }
            long start = System.currentTimeMillis();
            // The size lookups through asMap are evaluated only under debug, so they add no cost
            // when debug logging is off.
            if (logger.isDebugEnabled()) {
                logger.debug("QuerySnapshotCache size {} before move activeQueries {}", querySnapshotCache.asMap().size(), activeQueries.size());
            }
            activeQueries.forEach(this::checkSnapshot);
            if (logger.isDebugEnabled()) {
                logger.debug("QuerySnapshotCache size {} after move activeQueries {}. Time {} ms",
                        querySnapshotCache.asMap().size(), activeQueries.size(), System.currentTimeMillis() - start);
            }
        });
    }

    @Override
    public void createNodeMetric(final Plan.Node.NodeMetric nodeMetric){
        // Node metrics for inactive queries are not buffered. They are simply not sent, unlike
        // plans and node statuses.
        if (messageCache.isQueryActive(Utils.getLabel(nodeMetric.getQueryId()))) {
            delegate.createNodeMetric(nodeMetric);
        }
    }

    @Override
    public void createPlan(final Plan plan) {
        final String label = Utils.getLabel(plan.getQueryId());
        // Setting the plan on an existing snapshot replaces any earlier plan for the same label,
        // so only the last one is replayed.
        if (messageCache.isQueryActive(label)) {
            delegate.createPlan(plan);
        } else {
            querySnapshotCache.computeIfAbsent(label, k -> new QuerySnapshot()).setPlan(plan);
        }
    }

    @Override
    public void updatePlan(final Plan.Node.NodeStatus nodeStatus) {
        final String label = Utils.getLabel(nodeStatus.getQueryId());
        if (messageCache.isQueryActive(label)) {
            delegate.updatePlan(nodeStatus);
        } else {
            querySnapshotCache.computeIfAbsent(label, k -> new QuerySnapshot()).addNodeStatus(nodeStatus);
        }
    }

    @Override
    public void updateResourceGroup(final TransactionResourceGroup message) {
        delegate.updateResourceGroup(message);
    }

    @Override
    public void sendMetrics(ProcessMetricSnapshot processMetric) {
        delegate.sendMetrics(processMetric);
    }

    /**
     * Splits one snapshot by query state. For example, spills for active label A, active label A
     * and inactive label B give one delegate call carrying A's two spills, plus one spill buffered
     * under B.
     */
    @Override
    public void processSpills(final SpillSnapshot spillSnapshot) {
        final List<SpillSnapshot.Spill> activeSills = new ArrayList<>();
        final Map<String, List<SpillSnapshot.Spill>> inActiveSills = new HashMap<>();
        spillSnapshot.getSpillsList().forEach(spill -> {
            final String label = Utils.getLabel(spill.getQueryId());
            if (messageCache.isQueryActive(label)) {
                activeSills.add(spill);
            } else {
                inActiveSills.computeIfAbsent(label, k -> new ArrayList<>()).add(spill);
            }
        });
        // The forwarded snapshot keeps the original stamp and cluster. No call is made when no
        // spill belongs to an active query.
        if (!activeSills.isEmpty()) {
            delegate.processSpills(SpillSnapshot.newBuilder()
                    .addAllSpills(activeSills)
                    .setStamp(spillSnapshot.getStamp())
                    .setCluster(spillSnapshot.getCluster())
                    .build());
        }
        // Buffered spills are appended to the label's snapshot. On replay they get a new stamp
        // taken at replay time.
        for (Map.Entry<String, List<SpillSnapshot.Spill>> entry : inActiveSills.entrySet()) {
            final String label = entry.getKey();
            final List<SpillSnapshot.Spill> spills = entry.getValue();
            querySnapshotCache.computeIfAbsent(label, k -> new QuerySnapshot()).setSpills(spills);
        }
    }

    @Override
    public void addMetricCounters(final long transactionCount, final long queryCount) {
        delegate.addMetricCounters(transactionCount, queryCount);
    }

    @Override
    public void stop() {
        messageCache.stop();
    }

    /**
     * peekAndRemove takes the snapshot out before it is applied, so a later activation of the same
     * label finds nothing and does not resend it.
     */
    private void checkSnapshot(final String label) {
        final QuerySnapshot snapshot = querySnapshotCache.peekAndRemove(label);
        logger.trace("Query checkSnapshot: {} - {}", label, snapshot);
        if (snapshot != null) {
            snapshot.apply(delegate, moveToActiveTimeoutSeconds);
        }
    }
}
