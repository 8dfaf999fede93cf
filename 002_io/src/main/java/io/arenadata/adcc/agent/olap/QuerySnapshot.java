/*
 * Buffers everything reported about one query, as serialized protobuf bytes, until apply() replays
 * it to an AdccClient. The query, its status updates, the plan, per-node statuses and spills are
 * collected through the add and set methods. apply() sends them in a fixed order: the query, the
 * query statuses, the plan, the executing node statuses, the finished node statuses, then the
 * spills as one batch. After a successful replay the buffers are cleared, so the same snapshot can
 * gather and send the next batch. startSec and endSec are left in place, and getQueryInfo uses
 * them to build the query's summary.
 */
package io.arenadata.adcc.agent.olap;

import ADBCC.agent.Plan;
import ADBCC.agent.Query;
import ADBCC.agent.SpillSnapshot;
import ADBCC.agent.TimeStamp;

import com.google.protobuf.InvalidProtocolBufferException;

import io.arenadata.adcc.agent.dto.QueryInfoDto;
import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.utils.QueryConstants;
import io.arenadata.adcc.common.CommonConfiguration;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.SneakyThrows;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class QuerySnapshot {
    @Getter
    private final String key;

    /**
     * Statuses are kept in arrival order and replayed in that order.
     */
    private final List<byte[]> queryStatuses;
    /**
     * Keyed by node id, so a later EXECUTING status for the same node replaces the earlier one.
     */
    private final Map<Integer, byte[]> executingNodeStatuses;
    private final Map<Integer, byte[]> finishNodeStatuses;
    private byte[] query;
    private byte[] plan;
    private List<byte[]> spills;

    /**
     * Taken from the stamps of the query and its finishing status; clean() leaves them unchanged.
     */
    private long startSec;
    private long endSec;

    public QuerySnapshot(String key) {
        this.key = key;
        this.queryStatuses = new ArrayList<>();
        this.executingNodeStatuses = new HashMap<>();
        this.finishNodeStatuses = new HashMap<>();
        this.spills = new ArrayList<>();
    }

    /**
     * Creations are sent before their updates: the query before its statuses, and the plan before
     * its node statuses. Within each node map, the send order follows HashMap iteration.
     */
    public void apply(AdccClient client) {
        try {
            if (query != null) {
                client.createQuery(Query.parseFrom(query));
            }

            for (byte[] queryStatus : queryStatuses) {
                client.updateQuery(Query.QueryStatus.parseFrom(queryStatus));
            }

            if (plan != null) {
                client.createPlan(Plan.parseFrom(plan));
            }

            for (byte[] nodeStatus : executingNodeStatuses.values()) {
                client.updatePlan(Plan.Node.NodeStatus.parseFrom(nodeStatus));
            }

            for (byte[] nodeStatus : finishNodeStatuses.values()) {
                client.updatePlan(Plan.Node.NodeStatus.parseFrom(nodeStatus));
            }

            if (spills != null && !spills.isEmpty()) {
                List<SpillSnapshot.Spill> spillList = new ArrayList<>();
                for (byte[] spill : spills) {
                    spillList.add(SpillSnapshot.Spill.parseFrom(spill));
                }

                // The spill batch is stamped with the current time from the shared clock,
                // converted to epoch seconds with the configured offset.
                LocalDateTime datetime = LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK);
                client.processSpills(
                        SpillSnapshot.newBuilder()
                                .addAllSpills(spillList)
                                .setStamp(TimeStamp.newBuilder().setSec(datetime.toEpochSecond(CommonConfiguration.ZONE_OFFSET)).build())
                                .build()
                );
            }
            // Runs only if every record parsed; on a parse failure the exception is rethrown
            // wrapped, and all buffers keep their data.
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
        // Only a status in FINISHED_STATUSES sets the end time; every status is still buffered.
        if (QueryConstants.FINISHED_STATUSES.contains(queryStatus.getStatus())) {
            this.endSec = queryStatus.getStamp().getSec();
        }

        this.queryStatuses.add(queryStatus.toByteArray());
    }

    /**
     * Any status other than EXECUTING goes to the finished map, also keyed by node id.
     */
    public void addNodeStatus(Plan.Node.NodeStatus nodeStatus) {
        if (nodeStatus.getStatus().equals(Plan.Node.NodeStatus.Status.EXECUTING)) {
            executingNodeStatuses.put(nodeStatus.getNodeId(), nodeStatus.toByteArray());
        } else {
            finishNodeStatuses.put(nodeStatus.getNodeId(), nodeStatus.toByteArray());
        }
    }

    @SneakyThrows
    public void setPlan(Plan plan) {
        // an empty plan does not replace an already stored non-empty one
        if (this.plan != null && !Plan.parseFrom(this.plan).getPlanList().isEmpty() && plan.getPlanList().isEmpty()) {
            return;
        }

        // Otherwise the new plan replaces the stored one.
        this.plan = plan.toByteArray();
    }

    /**
     * Appends to the buffered spills instead of replacing them.
     */
    public void setSpills(List<SpillSnapshot.Spill> spills) {
        spills.forEach(s -> this.spills.add(s.toByteArray()));
    }

    public void setQuery(Query query) {
        this.startSec = query.getStamp().getSec();
        this.query = query.toByteArray();
    }

    @SneakyThrows
    public QueryInfoDto getQueryInfo() {
        // Returns null until both a query and a plan have been stored.
        if (query == null || plan == null) {
            return null;
        }
        // With no finishing status yet, endSec is 0 and the duration is 0; for startSec 100 and
        // endSec 130 it is 30.
        int duration = endSec == 0L ? 0 : (int) (endSec - startSec);
        Query parsedQuery = Query.parseFrom(query);
        Plan parsedPlan = Plan.parseFrom(plan);
        int groupId = getQueryHash(parsedQuery.getSqlId(), parsedPlan);

        return QueryInfoDto.builder()
                .groupId(groupId)
                .sqlId(parsedQuery.getSqlId())
                .submitted(parsedQuery.getStamp())
                .database(parsedQuery.getDatabase())
                .queryText(parsedQuery.getText())
                .compressedQueryText(parsedQuery.getCompressedText())
                .plan(parsedPlan)
                .duration(duration)
                .username(parsedQuery.getUsername())
                .build();
    }

    /**
     * Mixes the sqlId, then each node's id and type in plan order. Two plans with the same sqlId
     * and the same node ids and types give the same group id, whatever else differs.
     */
    public int getQueryHash(long sqlId, Plan plan) {
        HashCodeBuilder builder = new HashCodeBuilder(17, 37);

        builder.append(sqlId);

        for (Plan.Node node : plan.getPlanList()) {
            builder.append(node.getNodeId());
            builder.append(node.getNodeType());
        }

        return builder.toHashCode();
    }
}
