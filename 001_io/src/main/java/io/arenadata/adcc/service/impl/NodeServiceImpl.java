/*
 * Turns plan and node status messages into node create/update records on the metric queue, and
 * derives final node states when a query ends, fails or becomes unknown. For failures it reads the
 * stored nodes of the query from NodeDao, where each node has an id, child ids, a slice id and a
 * state string. It then walks that tree: nodes of the failed slice get ERROR, nodes above it and
 * nodes below not-yet-started failed-slice nodes get UNREACHABLE. All writes go through the queue,
 * using the configured retry counts for node creation and node update.
 */
package io.arenadata.adcc.service.impl;

import ADBCC.agent.Plan;
import ADBCC.agent.Query;

import io.arenadata.adcc.common.enums.dao.NodeState;
import io.arenadata.adcc.component.MetricQueue;
import io.arenadata.adcc.configuration.properties.RetryCountProperties;
import io.arenadata.adcc.dao.NodeDao;
import io.arenadata.adcc.dto.node.NodeDto;
import io.arenadata.adcc.dto.record.NodeCreateBatchRecord;
import io.arenadata.adcc.dto.record.NodeUpdateBatchRecord;
import io.arenadata.adcc.dto.record.RelationStatisticBatchRecord;
import io.arenadata.adcc.service.NodeService;
import io.arenadata.adcc.utils.Utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;

import org.apache.logging.log4j.util.Strings;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class NodeServiceImpl implements NodeService {

    /**
     * Segment id that marks a status reported by the master rather than by a segment.
     */
    private static final int MASTER_SEG_ID = -1;

    private final MetricQueue metricQueue;
    private final RetryCountProperties retryCountProperties;
    private final NodeDao nodeDao;

    /**
     * State names treated as final; they are compared to NodeDto state strings, so
     * updateOnQueryUnknown leaves such nodes untouched.
     */
    private static final Set<String> finalNodeStatuses = Stream.of(
    Plan.Node.NodeStatus.Status.FINISHED,
            Plan.Node.NodeStatus.Status.ERROR,
            Plan.Node.NodeStatus.Status.UNREACHABLE,
            Plan.Node.NodeStatus.Status.UNKNOWN
    )
    .map(Plan.Node.NodeStatus.Status::name)
    .collect(Collectors.toSet());

    @Override
    public void create(int cluster, final Plan request) {
        // Maps node id to total cost; Collectors.toMap throws IllegalStateException if the plan
        // lists a node id twice.
        Map<Integer, Double> costs = request.getPlanList().stream().collect(Collectors.toMap(Plan.Node::getNodeId, Plan.Node::getTotalCost));
        String label = Utils.getLabel(request.getQueryId(), cluster);
        // Each node's cost is its own share: total cost minus the total costs of its children,
        // with missing children counted as 0 and the result floored at 0. Example: total 100 with
        // children 30 and 50 gives 20, and children summing to 120 give 0.
        metricQueue.nodeCreate(request.getPlanList()
                .stream()
                .map(node -> new NodeCreateBatchRecord(
                        label,
                        retryCountProperties.getCreateNode(),
                        node.getNodeId(),
                        node.getEstimatedTuples(),
                        Math.max(0, node.getTotalCost() - node.getChildrenList().stream().map(n -> costs.getOrDefault(n, 0.0)).reduce(0.0, Double::sum)),
                        node.getChildrenList().toArray(new Integer[0]),
                        node.getNodeType(),
                        node.getRelation(),
                        node.getOperationKeys(),
                        node.getRelationSchema(),
                        node.getSliceId()
                ))
                .collect(Collectors.toList()));

        // Only nodes that name both a relation and its schema produce a statistic record, and the
        // set keeps each equal record once.
        metricQueue.addRelationStatistic(
                request.getPlanList().stream()
                        .filter(node -> Strings.isNotEmpty(node.getRelation()) && Strings.isNotEmpty(node.getRelationSchema()))
                        .map(node -> (new RelationStatisticBatchRecord(
                                cluster,
                                request.getDatabase(),
                                request.getUsername(),
                                node.getRelationSchema(),
                                node.getRelation())))
                        .collect(Collectors.toUnmodifiableSet()));
    }

    /**
     * Queues the reported status for one node, with the stamp's seconds as the time.
     */
    @Override
    public void update(int cluster, final Plan.Node.NodeStatus request) {
        String label = Utils.getLabel(request.getQueryId(), cluster);
        metricQueue.nodeUpdate(new NodeUpdateBatchRecord(
                label,
                retryCountProperties.getUpdateNode(),
                request.getNodeId(),
                request.getStatus(),
                request.getStamp().getSec()
        ));
    }

    /**
     * Queues FINISHED for every stored node id of the query, whatever state each node is in now.
     */
    @Override
    public void terminate(long queryId, String queryLabel, long finishStamp) {
        nodeDao.getNodeIdsByQueryId(queryId)
                .forEach(nodeId -> metricQueue.nodeUpdate(new NodeUpdateBatchRecord(
                        queryLabel,
                        retryCountProperties.getUpdateNode(),
                        nodeId,
                        Plan.Node.NodeStatus.Status.FINISHED,
                        finishStamp
                )));
    }

    /**
     * Derives node states after a query error: every node gets FINISHED when no failed slice can
     * be found, otherwise ERROR, UNREACHABLE or no update, depending on where the node sits
     * relative to the failed slice.
     */
    @Override
    public void updateOnQueryError(long queryId, Query.QueryStatus request, String queryLabel, long finishStamp) {
        Collection<NodeDto> nodesByQueryId = nodeDao.getNodesByQueryId(queryId);

        Integer failedSliceId;
        if (request.getSegId() != MASTER_SEG_ID) {
            // error reported by a segment: the slice id comes with the status
            failedSliceId = request.getSliceId();
        } else {
            // error reported by the master: the slice id is taken from the error message
            failedSliceId = getSliceIdFromMessage(request.getErrorMsg());
        }

        // With no slice id, for example a master message without a "slice" token, no node can be
        // blamed, so all nodes are closed as FINISHED.
        if (failedSliceId == null) {
            nodesByQueryId.forEach(node -> nodeUpdate(node.getId(), Plan.Node.NodeStatus.Status.FINISHED, queryLabel, finishStamp));
            return;
        }

        // Objects.equals is used because node slice ids are Integer objects and may be null.
        Map<Boolean, List<NodeDto>> nodesByFailedSlice = nodesByQueryId.stream().collect(Collectors.partitioningBy(node ->
                Objects.equals(node.getSliceId(), failedSliceId)));

        List<NodeDto> failedSliceNodes = nodesByFailedSlice.getOrDefault(true, List.of());
        List<NodeDto> notFailedSliceNodes = nodesByFailedSlice.getOrDefault(false, List.of());

        failedSliceNodes.forEach(node -> nodeUpdate(node.getId(), Plan.Node.NodeStatus.Status.ERROR, queryLabel, finishStamp));

        // Runs after the ERROR updates and before the downward pass; both passes read only the two
        // lists, not the queued states.
        markNodesUpperThanFailedSliceAsUnreachable(notFailedSliceNodes, failedSliceNodes, queryLabel, finishStamp);

        markNodesBelowThanNotStartedNodesOfFailedSliceAsUnreachable(notFailedSliceNodes, failedSliceNodes, queryLabel, finishStamp);
    }

    @Override
    public void updateOnQueryUnknown(long queryId, String queryLabel, long finishStamp) {
        nodeDao.getNodesByQueryId(queryId).stream()
                .filter(node -> !finalNodeStatuses.contains(node.getState()))
                .forEach(node -> nodeUpdate(node.getId(), Plan.Node.NodeStatus.Status.UNKNOWN, queryLabel, finishStamp));
    }

    /**
     * Starts at the failed slice's root and follows parents among the other nodes up to the top,
     * marking each parent. Every node in any slice such a parent belongs to is marked as well. All
     * marked nodes are queued as UNREACHABLE in set order.
     */
    private void markNodesUpperThanFailedSliceAsUnreachable(List<NodeDto> notFailedSliceNodes, List<NodeDto> failedSliceNodes, String queryLabel, long finishStamp) {
        Set<Integer> unreachableNodes = new HashSet<>();
        Set<Integer> unreachableSlices = new HashSet<>();
        Queue<Integer> queue = new LinkedList<>();
        // If no node belongs to the failed slice, findRoot throws IllegalStateException, which
        // leaves updateOnQueryError.
        queue.add(findRoot(failedSliceNodes));
        while (!queue.isEmpty()) {
            Integer currentId = queue.poll();
            findParent(notFailedSliceNodes, currentId).ifPresent(parent -> {
                // The set add result stops a node from being queued twice, so a cycle in the child
                // lists cannot loop forever.
                if (unreachableNodes.add(parent.getId())) {
                    queue.add(parent.getId());
                    unreachableSlices.add(parent.getSliceId());
                }
            });
        }
        // find nodes in unreachable slices
        notFailedSliceNodes.stream()
                .filter(node -> unreachableSlices.contains(node.getSliceId()))
                .forEach(node -> unreachableNodes.add(node.getId()));

        // Slice-mates are added only after the parent walk, so nodes reached this way are not
        // walked upward themselves.
        unreachableNodes.forEach(nodeId ->
                nodeUpdate(nodeId, Plan.Node.NodeStatus.Status.UNREACHABLE, queryLabel, finishStamp)
        );
    }

    /**
     * Returns the first node in list order that is no other listed node's child, which for a
     * single-slice subtree is its top node.
     */
    private int findRoot(List<NodeDto> nodes) {
        Set<Integer> childNodeIds = new HashSet<>();
        nodes.forEach(node -> childNodeIds.addAll(node.getChildren()));
        return nodes.stream()
                .map(NodeDto::getId)
                .filter(nodeId -> !childNodeIds.contains(nodeId))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Could not determine root among the nodes"));
    }

    /**
     * Returns the first node listing childId as a child, or empty when the chain leaves the given
     * nodes.
     */
    private Optional<NodeDto> findParent(List<NodeDto> nodes, Integer childId) {
        return nodes.stream().filter(node -> node.getChildren().contains(childId)).findFirst();
    }

    /**
     * For each failed-slice node still in INITIALIZE state, walks down through its children and
     * marks every reached node outside the failed slice as UNREACHABLE.
     */
    private void markNodesBelowThanNotStartedNodesOfFailedSliceAsUnreachable(
            List<NodeDto> notFailedSliceNodes,
            List<NodeDto> failedSliceNodes,
            String queryLabel,
            long finishStamp
    ) {
        // find not started nodes in error slice and mark nodes below them as UNREACHABLE
        Map<Integer, NodeDto> notFailedSliceNodesMap = notFailedSliceNodes.stream().collect(Collectors.toMap(NodeDto::getId, node -> node));
        failedSliceNodes.stream()
                .filter(failedSliceNode -> NodeState.INITIALIZE.name().equals(failedSliceNode.getState()))
                .forEach(failedSliceNode -> {
                    Queue<Integer> queue = new LinkedList<>(failedSliceNode.getChildren());
                    while (!queue.isEmpty()) {
                        // A child missing from the map belongs to the failed slice, so the walk
                        // stops there instead of going beneath it.
                        Optional.ofNullable(notFailedSliceNodesMap.get(queue.poll()))
                                .ifPresent(node -> {
                                    nodeUpdate(node.getId(), Plan.Node.NodeStatus.Status.UNREACHABLE, queryLabel, finishStamp);
                                    queue.addAll(node.getChildren());
                                });
                    }
                });
    }

    /**
     * Queues one status change with the node-update retry count and the given label and time.
     */
    private void nodeUpdate(Integer nodeId, Plan.Node.NodeStatus.Status status, String queryLabel, long finishStamp) {
        metricQueue.nodeUpdate(new NodeUpdateBatchRecord(
                queryLabel,
                retryCountProperties.getUpdateNode(),
                nodeId,
                status,
                finishStamp
        ));
    }

    /**
     * Returns the number after the first whitespace-separated token that starts with "slice": "...
     * slice3 ..." gives 3. An unparsable token such as "slice3:" or a bare "slice" gives null, and
     * so does a null message or one with no such token.
     */
    Integer getSliceIdFromMessage(String message) {
        try {
            String[] parts = message.split("\\s+");

            for (String part : parts) {
                if (part.startsWith("slice")) {
                    // Drops the five characters of "slice" and keeps the rest of the token.
                    String sliceIdPart = part.substring(5);
                    return Integer.parseInt(sliceIdPart);
                }
            }
            return null;
        } catch (Exception e) {
            // Exceptions from a null message or a non-numeric suffix are turned into null, which
            // makes the caller mark every node FINISHED.
            return null;
        }
    }

}
