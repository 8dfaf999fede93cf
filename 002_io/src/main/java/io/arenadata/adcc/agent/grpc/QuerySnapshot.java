/*
 * Accumulates every deferred message for one query, each stored as protobuf bytes, and later
 * replays them to a client in a fixed order. The order is query, query statuses, plan, executing
 * node statuses, finished node statuses, then spills as one new SpillSnapshot. Start and end
 * seconds taken from the query and its final status let apply drop short queries entirely. After a
 * full replay or a drop the contents are cleared. A parse failure leaves them in place.
 */
package io.arenadata.adcc.agent.grpc;

import ADBCC.agent.Plan;
import ADBCC.agent.Query;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TimeStamp;

import com.google.protobuf.InvalidProtocolBufferException;

import io.arenadata.adcc.agent.utils.QueryConstants;
import io.arenadata.adcc.common.CommonConfiguration;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuerySnapshot {

    /**
     * Query statuses keep every entry in arrival order. Node statuses are keyed by node id, so a
     * later status for the same node and state bucket replaces the earlier one.
     */
    private final List<byte[]> queryStatuses = new ArrayList<>();
    private final Map<Integer, byte[]> executingNodeStatuses = new HashMap<>();
    private final Map<Integer, byte[]> finishNodeStatuses = new HashMap<>();
    private byte[] query;
    private byte[] plan;
    private List<byte[]> spills = new ArrayList<>();
    private long startSec;
    private long endSec;

    public void apply(AdccClient client, final int moveToActiveTimeoutSeconds) {
        try {
            if (query != null) {
                // A query that has a known end and finished inside the timeout is discarded
                // unsent. For example, start 1000, end 1003 and timeout 5 give 3 < 5, so it is
                // dropped; end 1010 gives 10, so it is replayed. Without a stored query this check
                // is skipped.
                if (endSec > 0 && (endSec - startSec) < moveToActiveTimeoutSeconds) {
                    clean();
                    return;
                }
                client.createQuery(Query.parseFrom(query));
            }

            for (byte[] queryStatus : queryStatuses) {
                client.updateQuery(Query.QueryStatus.parseFrom(queryStatus));
            }

            if (plan != null) {
                client.createPlan(Plan.parseFrom(plan));
            }

            // Executing statuses are sent before finished ones so that a node's final state
            // arrives last. Within each group HashMap order applies.
            for (byte[] nodeStatus : executingNodeStatuses.values()) {
                client.updatePlan(Plan.Node.NodeStatus.parseFrom(nodeStatus));
            }

            for (byte[] nodeStatus : finishNodeStatuses.values()) {
                client.updatePlan(Plan.Node.NodeStatus.parseFrom(nodeStatus));
            }

            if (spills != null && !spills.isEmpty()) {
                final List<SpillSnapshot.Spill> spillList = new ArrayList<>();
                for (byte[] spill : spills) {
                    spillList.add(SpillSnapshot.Spill.parseFrom(spill));
                }

                // The rebuilt spill snapshot is stamped with the current time from the shared
                // system clock, not the spills' original stamp.
                final LocalDateTime datetime = LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK);
                client.processSpills(SpillSnapshot.newBuilder().addAllSpills(spillList)
                        .setStamp(TimeStamp.newBuilder().setSec(datetime.toEpochSecond(CommonConfiguration.ZONE_OFFSET)).build())
                        .build());
            }

            // Clearing after a successful replay means a second apply on the same instance sends
            // nothing more.
            clean();
        } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e);
        }
    }

    private void clean() {
        query = null;
        plan = null;
        spills.clear();
        queryStatuses.clear();
        executingNodeStatuses.clear();
        finishNodeStatuses.clear();
    }

    public void addQueryStatus(Query.QueryStatus queryStatus) {
        // Only finished statuses set the end time, and the last one to arrive wins.
        if (QueryConstants.FINISHED_STATUSES.contains(queryStatus.getStatus())) {
            endSec = queryStatus.getStamp().getSec();
        }
        queryStatuses.add(queryStatus.toByteArray());
    }

    public void addNodeStatus(Plan.Node.NodeStatus nodeStatus) {
        if (nodeStatus.getStatus().equals(Plan.Node.NodeStatus.Status.EXECUTING)) {
            executingNodeStatuses.put(nodeStatus.getNodeId(), nodeStatus.toByteArray());
        } else {
            finishNodeStatuses.put(nodeStatus.getNodeId(), nodeStatus.toByteArray());
        }
    }

    public void setPlan(Plan plan) {
        this.plan = plan.toByteArray();
    }

    public void setSpills(List<SpillSnapshot.Spill> spills) {
        // Spills are appended, so several processSpills calls for one query all accumulate.
        spills.forEach(spill -> this.spills.add(spill.toByteArray()));
    }

    public void setQuery(Query query) {
        startSec = query.getStamp().getSec();
        this.query = query.toByteArray();
    }


}
