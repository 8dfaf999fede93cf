/*
 * Holds in-progress query details in a cache2k cache keyed by query id, each DTO inside a
 * CacheWrapper whose updated flag gates reads. get returns an item only once that flag is set, and
 * validateActive sets it for unflagged entries whose label is in the active list. update takes one
 * batch of UIModel.QueryUpdates, groups each kind of update by query label, and mutates every
 * cached DTO in place. It merges status and times, plan nodes, node states, per-segment tuple
 * counts, the first slice-0 error and resource groups. getActive reports every cached query's
 * label, cluster and pid.
 */
package io.arenadata.adcc.ui.domains.query.service.impl;

import ADBCC.UI.UIModel;

import io.arenadata.adcc.common.enums.dao.NodeState;
import io.arenadata.adcc.ui.common.service.dto.CacheWrapper;
import io.arenadata.adcc.ui.common.utils.UITransformers;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.query.rest.dto.PlanUIDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.QueryErrorUIDto;
import io.arenadata.adcc.ui.domains.query.service.QueryCacheService;
import io.arenadata.adcc.ui.domains.query.service.dto.QueryDetailsDto;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.cache2k.Cache;
import org.cache2k.CacheEntry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class QueryDetailsCacheServiceImpl implements QueryCacheService<QueryDetailsDto> {
    private static final Logger log = LoggerFactory.getLogger(QueryDetailsCacheServiceImpl.class);

    private final Cache<Long, CacheWrapper<QueryDetailsDto>> queryCache;

    public QueryDetailsCacheServiceImpl(Cache<Long, CacheWrapper<QueryDetailsDto>> queryCache) {
        this.queryCache = queryCache;
    }

    @Override
    public Optional<QueryDetailsDto> get(long id) {
        // Yields empty both when the id is absent and when the entry exists but its wrapper is not
        // yet flagged as updated.
        return Optional.ofNullable(queryCache.get(id))
                .filter(CacheWrapper::isUpdated)
                .map(CacheWrapper::getItem);
    }

    @Override
    public void put(QueryDetailsDto dto) {
        // Keyed by the DTO's id; an existing entry for that id is replaced by a fresh wrapper, so
        // its earlier updated flag is not carried over.
        queryCache.put(dto.getId(), new CacheWrapper<>(dto));
    }

    @Override
    public void update(UIModel.QueryUpdates updates) {
        // prepare maps for quick access to updates
        var queryUpdates = updates.getQueryUpdateList().stream().collect(
                Collectors.toMap(UIModel.QueryUpdates.QueryUpdate::getQueryLabel, Function.identity()));
        // The query updates above use toMap, so a batch with two QueryUpdate messages for one
        // label fails with IllegalStateException. The remaining kinds are grouped into lists, so
        // every repeat per label is kept.
        var nodes = updates.getNodeList().stream().collect(
                Collectors.groupingBy(UIModel.QueryUpdates.Node::getQueryLabel, Collectors.toList()));
        var nodeUpdates = updates.getNodeUpdateList().stream().collect(
                Collectors.groupingBy(UIModel.QueryUpdates.NodeUpdate::getQueryLabel, Collectors.toList()));
        var nodeMetricUpdates = updates.getNodeMetricList().stream().collect(
                Collectors.groupingBy(UIModel.QueryUpdates.NodeMetric::getQueryLabel, Collectors.toList()));
        var queryErrorUpdates = updates.getQueryErrorList().stream().collect(
                Collectors.groupingBy(UIModel.QueryUpdates.QueryError::getQueryLabel, Collectors.toList()));

        // Each cached entry is mutated under its key, and entries without a value are skipped. The
        // order matters. updateQuery runs first, so runAt and finishAt from this batch feed node
        // time ratios and overall progress. updatePlan adds new nodes before node and metric
        // updates look them up. Root flags from this batch reach only nodes already in the plan.
        queryCache.keys().forEach(id -> queryCache.mutate(id, e ->
                Optional.ofNullable(e.getValue())
                        .map(CacheWrapper::getItem)
                        .ifPresent(dto -> {
                            Optional.ofNullable(queryUpdates.get(dto.getLabel()))
                                    .ifPresent(queryUpdate -> updateQuery(queryUpdate, dto));
                            Optional.ofNullable(nodes.get(dto.getLabel()))
                                    .ifPresent(nodeList -> updatePlan(nodeList, dto));
                            Optional.ofNullable(nodeUpdates.get(dto.getLabel()))
                                    .ifPresent(nodeUpdateList -> updateNode(nodeUpdateList, dto));
                            Optional.ofNullable(nodeMetricUpdates.get(dto.getLabel()))
                                    .ifPresent(nodeMetrics -> updateNodeMetric(nodeMetrics, dto));
                            Optional.ofNullable(queryErrorUpdates.get(dto.getLabel()))
                                    .ifPresent(errors -> updateQueryError(errors, dto));
                            // Resource group updates carry no label, so the whole list is checked
                            // against each query by cluster and pid; running last, a match
                            // overrides a resource group set by updateQuery.
                            updateResourceGroups(updates.getQueryResourceGroupUpdateList(), dto);
                        })
        ));
    }

    @Override
    public Set<UIModel.ActiveRecords.QueryId> getActive() {
        // Covers every cached entry whether or not it is flagged as updated; protobuf messages
        // compare by value, so entries with equal label, cluster and pid collapse into one set
        // element.
        return queryCache.asMap().values().stream()
                .map(CacheWrapper::getItem)
                .map(query -> UIModel.ActiveRecords.QueryId.newBuilder()
                        .setLabel(query.getLabel())
                        .setCluster(query.getCluster().getId())
                        .setPid(query.getPid())
                        .build())
                .collect(Collectors.toUnmodifiableSet());
    }

    @Override
    public void validateActive(Collection<UIModel.ActiveRecords.QueryId> activeQueries) {
        // Matches by label only, ignoring cluster and pid, and scans the whole active list for
        // each unflagged entry. Entries already flagged stay flagged, and entries absent from the
        // list are not unflagged.
        queryCache.mutateAll(
                queryCache
                        .entries()
                        .stream()
                        .filter(entry -> !entry.getValue().isUpdated())
                        .filter(entry -> activeQueries.stream().anyMatch(updateId -> updateId.getLabel()
                                .equals(entry.getValue().getItem().getLabel())))
                        .map(CacheEntry::getKey)
                        .collect(Collectors.toUnmodifiableSet()),
                e -> Optional.ofNullable(e.getValue())
                        .ifPresent(val -> val.setUpdated(true))
        );
    }

    /**
     * Protobuf defaults (empty string, 0) mean the field was not sent, so each field is
     * overwritten only by a non-default value and can never be cleared here. Status is sticky once
     * finished: if the cached status is in FINISH_STATUSES, a non-finish status is ignored. A
     * change to another finish status still applies.
     */
    private void updateQuery(UIModel.QueryUpdates.QueryUpdate queryUpdate, QueryDetailsDto cachedQuery) {
        Optional.of(queryUpdate.getStatus())
                .filter(val -> !val.isEmpty())
                .filter(status -> !Utils.FINISH_STATUSES.contains(cachedQuery.getStatus()) || Utils.FINISH_STATUSES.contains(status))
                .ifPresent(cachedQuery::setStatus);
        // runAt and finishAt arrive as epoch seconds and are converted through
        // Instant.ofEpochSecond.
        Optional.of(queryUpdate.getRunAt())
                .filter(val -> !val.equals(0L))
                .ifPresent(val -> cachedQuery.setRunAt(Timestamp.from(Instant.ofEpochSecond(val))));
        Optional.of(queryUpdate.getFinishAt())
                .filter(val -> !val.equals(0L))
                .ifPresent(val -> cachedQuery.setFinishAt(Timestamp.from(Instant.ofEpochSecond(val))));
        Optional.of(queryUpdate.getPlanner())
                .filter(val -> !val.isEmpty())
                .ifPresent(cachedQuery::setPlanner);
        Optional.of(queryUpdate.getResourceGroup())
                .filter(val -> !val.isEmpty())
                .ifPresent(cachedQuery::setResourceGroup);

        // Once the plan is analyzed its text is kept, and plain plan text from updates no longer
        // replaces it.
        if (!cachedQuery.isAnalyzed()) {
            Optional.of(queryUpdate.getPlanText())
                    .filter(val -> !val.isEmpty())
                    .ifPresent(cachedQuery::setPlanText);
        }

        // Root node id 0 is taken as unset; the flags are applied only to nodes already present in
        // the plan.
        Optional.of(queryUpdate.getRootNodeId())
                .filter(val -> val != 0)
                .ifPresent(rootNodeId -> updateRootNodeFlags(cachedQuery, rootNodeId));
    }

    /**
     * Lazily creates the plan list, which must accept addAll. ids.add returns false for ids
     * already in the plan or seen earlier in nodeList, so each node id is added once and existing
     * nodes are never replaced.
     */
    private void updatePlan(Collection<UIModel.QueryUpdates.Node> nodeList, QueryDetailsDto cachedQuery) {
        if (cachedQuery.getPlan() == null) {
            cachedQuery.setPlan(new ArrayList<>());
        }
        var ids = cachedQuery.getPlan().stream().map(PlanUIDto::getId).collect(Collectors.toSet());
        cachedQuery.getPlan().addAll(
                nodeList.stream()
                        .filter(node -> ids.add(node.getId()))
                        .map(this::nodeCreateTransform)
                        .collect(Collectors.toUnmodifiableList())
        );
    }

    /**
     * Maps the proto node field by field, with totalCost becoming cost and type becoming nodeType;
     * timings and metrics are filled later by the other update methods.
     */
    private PlanUIDto nodeCreateTransform(UIModel.QueryUpdates.Node node) {
        return PlanUIDto.builder()
                .children(node.getChildrenList())
                .cost(node.getTotalCost())
                .estimatedTuples(node.getEstimatedTuples())
                .id(node.getId())
                .nodeType(node.getType())
                .operationKeys(node.getOperationKeys())
                .relation(node.getRelation())
                .state(node.getState())
                .schema(node.getSchema())
                .sliceId(node.getSliceId())
                .build();
    }

    /**
     * Sets true on the node whose id equals rootNodeId and false on every other node; without a
     * plan nothing changes.
     */
    private void updateRootNodeFlags(QueryDetailsDto cachedQuery, int rootNodeId) {
        if (cachedQuery.getPlan() == null) {
            return;
        }
        cachedQuery.getPlan().forEach(plan -> plan.setRoot(rootNodeId == plan.getId()));
    }

    /**
     * Updates for ids not in the plan are ignored, and a node whose cached state is in
     * FINISHED_STATE is frozen. The check uses the old state, so the update that moves a node to
     * finished still records its times. Times arrive in seconds and are stored in milliseconds:
     * start 100 and finish 105 give startTime 100000 and executionTime 5000. Execution time needs
     * a positive stored start and a positive finish.
     */
    private void updateNode(Collection<UIModel.QueryUpdates.NodeUpdate> updates, QueryDetailsDto cachedQuery) {
        if (cachedQuery.getPlan() == null) {
            return;
        }
        // toMap needs unique plan ids, which updatePlan's deduplication provides.
        Map<Integer, PlanUIDto> cachedPlans = cachedQuery.getPlan().stream()
                .collect(Collectors.toMap(PlanUIDto::getId, Function.identity()));

        updates.forEach(nodeUpdate -> Optional.ofNullable(cachedPlans.get(nodeUpdate.getId()))
                .filter(cachedPlan -> !NodeState.FINISHED_STATE.contains(NodeState.fromValue(cachedPlan.getState())))
                .ifPresent(plan -> {
                    plan.setState(nodeUpdate.getState());

                    if (nodeUpdate.getNodeStart() != 0L) {
                        plan.setStartTime(nodeUpdate.getNodeStart() * 1000L);
                    }

                    var executionTime = Optional.ofNullable(plan.getStartTime())
                            .filter(startTime -> startTime > 0L && nodeUpdate.getNodeFinish() > 0L)
                            .map(startTime -> nodeUpdate.getNodeFinish() * 1000L - startTime);
                    executionTime.ifPresent(plan::setExecutionTime);
                    // The ratio comes from UITransformers using the node time and the query's
                    // runAt and finishAt, already refreshed by updateQuery if this batch carried
                    // them.
                    executionTime
                            .map(nodeExecutionTime -> UITransformers.getNodeExecutionTimeRatio(
                                    nodeExecutionTime,
                                    cachedQuery.getRunAt(),
                                    cachedQuery.getFinishAt()))
                            .ifPresent(plan::setExecutionTimeRatio);
                }));
    }

    /**
     * Each metric updates every plan node with its node id, then that node's totals are recomputed
     * from its whole per-segment map. With metrics {-1: 10, 0: 40, 1: 60} the tuple count is 110,
     * while skew sees only [40, 60] because segment -1 is left out. Skew is null for nodes with an
     * empty relation.
     */
    private void updateNodeMetric(Collection<UIModel.QueryUpdates.NodeMetric> updates, QueryDetailsDto cachedQuery) {
        if (cachedQuery.getPlan() == null) {
            return;
        }
        updates.forEach(
                metric -> {
                    cachedQuery.getPlan().stream()
                            .filter(plan -> metric.getNodeId() == plan.getId())
                            .forEach(plan -> {
                                updatePlanMetrics(plan, metric);
                                var tupleCounts = plan.getMetrics().values().stream()
                                        .filter(Objects::nonNull)
                                        .mapToLong(val -> val)
                                        .toArray();

                                var tuplesCountSum = LongStream.of(tupleCounts).sum();
                                var filteredTupleCounts = plan.getMetrics().entrySet().stream()
                                        .filter(entry -> entry.getKey() != -1)
                                        .mapToLong(Map.Entry::getValue)
                                        .toArray();
                                plan.setSkew(plan.getRelation().isEmpty() ? null : UITransformers.getFormattedSkew(filteredTupleCounts));
                                plan.setTuplesCount(tuplesCountSum);
                                plan.setProgress(Utils.getPlanProgress(tuplesCountSum, plan.getEstimatedTuples()));
                            });
                }
        );
        // Overall progress is 1 once finishAt is set. Otherwise it is the cost of FINISHED nodes
        // over total cost: costs 10, 30 and 60 with the first two finished give 40 / 100 = 0.4. If
        // every cost is 0 the double division yields NaN. It is recomputed only when a metric
        // batch arrives for this query.
        var plans = cachedQuery.getPlan();
        if (!plans.isEmpty()) {
            double overallProgress = Optional.ofNullable(cachedQuery.getFinishAt())
                    .map(val -> 1D)
                    .orElseGet(() -> {
                        double sumNodeProgress = cachedQuery.getPlan().stream()
                                .filter(dto -> NodeState.FINISHED.name().equalsIgnoreCase(dto.getState()))
                                .mapToDouble(PlanUIDto::getCost)
                                .sum();
                        return sumNodeProgress / cachedQuery.getPlan().stream().mapToDouble(PlanUIDto::getCost).sum();
                    });
            cachedQuery.setOverallProgress(overallProgress);
        }
    }

    /**
     * Keeps the highest tuple count seen per segment. With 50 stored, an update of 40 is ignored
     * and 70 replaces it; an unseen segment is inserted. The plan's metrics map must be non-null
     * and mutable.
     */
    private void updatePlanMetrics(PlanUIDto plan, UIModel.QueryUpdates.NodeMetric metric) {
        var planMetricOptional = Optional.ofNullable(plan.getMetrics().get(metric.getSegId()));
        planMetricOptional.ifPresentOrElse(
                planMetric -> {
                    if (planMetric < metric.getTuplesCount()) {
                        plan.getMetrics().remove(metric.getSegId());
                        plan.getMetrics().put(metric.getSegId(), metric.getTuplesCount());
                    }
                },
                () -> plan.getMetrics().put(metric.getSegId(), metric.getTuplesCount())
        );
    }

    /**
     * Only the first error is ever kept, and once set, later batches are ignored. Within a batch
     * the first error with slice id 0 wins, and errors from other slices are dropped.
     */
    private void updateQueryError(Collection<UIModel.QueryUpdates.QueryError> updates, QueryDetailsDto cachedQuery) {
        if (cachedQuery.getError() == null) {
            updates.stream()
                    .filter(error -> error.getSliceId() == 0)
                    .findFirst()
                    .map(error -> QueryErrorUIDto.builder()
                            .message(error.getMessage())
                            .segId(error.getSegId())
                            .sliceId(error.getSliceId())
                            .build())
                    .ifPresent(cachedQuery::setError);
        }
    }

    /**
     * Matches by cluster id and pid; if several updates match, findAny may return any one of them.
     */
    private void updateResourceGroups(Collection<UIModel.QueryUpdates.QueryResourceGroupUpdate> updates, QueryDetailsDto cachedQuery) {
        if (!updates.isEmpty()) {
            updates.stream()
                    .filter(update -> cachedQuery.getCluster().getId() == update.getCluster() && cachedQuery.getPid() == update.getPid())
                    .findAny()
                    .map(UIModel.QueryUpdates.QueryResourceGroupUpdate::getResourceGroup)
                    .ifPresent(cachedQuery::setResourceGroup);
        }
    }

}
