/*
 * Buffers metric records between the collectors that produce them and a periodic poll that hands
 * them out as one BatchRecordsDto. Create-style records go into BatchingQueues, which keep each
 * record. Update-style records go into RingMaps keyed by query label, node, transaction, segment
 * or group; a new record for an existing key is merged with the stored one, so only the combined
 * state leaves. poll takes a batch from every queue and empties every map in a fixed order, adding
 * per-type totals to the shared counter service as it goes.
 */
package io.arenadata.adcc.component;

import ADBCC.agent.Plan;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.common.service.CounterService;
import io.arenadata.adcc.configuration.properties.MetricQueueSizeProperties;
import io.arenadata.adcc.dto.BatchRecordsDto;
import io.arenadata.adcc.dto.record.BatchRecord;
import io.arenadata.adcc.dto.record.NodeCreateBatchRecord;
import io.arenadata.adcc.dto.record.NodeMetricCreateBatchRecord;
import io.arenadata.adcc.dto.record.NodeUpdateBatchRecord;
import io.arenadata.adcc.dto.record.QueryCreateBatchRecord;
import io.arenadata.adcc.dto.record.QueryErrorCreateBatchRecord;
import io.arenadata.adcc.dto.record.QueryUpdateBatchRecord;
import io.arenadata.adcc.dto.record.QueryUpdatePlannerBatchRecord;
import io.arenadata.adcc.dto.record.QueryUpdateResourceGroupBatchRecord;
import io.arenadata.adcc.dto.record.RelationStatisticBatchRecord;
import io.arenadata.adcc.dto.record.WaitEventBatchRecord;
import io.arenadata.adcc.dto.record.queryGroup.GroupPlanNodeBatchRecord;
import io.arenadata.adcc.dto.record.queryGroup.QueryGroupBatchRecord;
import io.arenadata.adcc.dto.record.queryGroup.ShortQueryGroupStatisticBatchRecord;
import io.arenadata.adcc.dto.record.system.QueryClusterSpillBatchRecord;
import io.arenadata.adcc.dto.record.system.QuerySegmentSpillBatchRecord;
import io.arenadata.adcc.dto.record.transaction.TransactionCreateBatchRecord;
import io.arenadata.adcc.dto.record.transaction.TransactionUpdateBatchRecord;
import io.arenadata.adcc.service.PostgresQueryType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RingMetricQueue implements MetricQueue {
    private static final Logger log = LoggerFactory.getLogger("io.arenadata.adcc.component.impl.RingMetricQueue");
    /**
     * Shared counter that poll feeds with the number of emitted records per query type name.
     */
    private final CounterService<String> outCounter;
    private final String queueName;
    /**
     * Keyed maps coalesce repeated updates for one key into a single record until the next poll
     * empties them; the BatchingQueue fields below instead keep every added record.
     */
    private final RingMap<String, QueryUpdatePlannerBatchRecord> queryUpdatePlannerMap;
    private final RingMap<String, TransactionUpdateBatchRecord> transactionUpdateMap;
    private final RingMap<String, QueryClusterSpillBatchRecord> clusterSpillMap;
    private final RingMap<String, QuerySegmentSpillBatchRecord> segmentSpillMap;
    private final RingMap<String, QueryUpdateBatchRecord> queryUpdateMap;
    private final RingMap<String, NodeUpdateBatchRecord> nodeUpdateMap;
    private final BatchingQueue<QueryUpdateResourceGroupBatchRecord> queryUpdateResourceGroupQueue;
    private final BatchingQueue<TransactionCreateBatchRecord> transactionCreateQueue;
    private final BatchingQueue<QueryErrorCreateBatchRecord> queryErrorCreateQueue;
    private final BatchingQueue<NodeMetricCreateBatchRecord> nodeMetricCreateQueue;
    private final BatchingQueue<QueryCreateBatchRecord> queryCreateQueue;
    private final BatchingQueue<NodeCreateBatchRecord> nodeCreateQueue;
    private final BatchingQueue<BatchRecord> systemMetricQueue;
    private final BatchingQueue<RelationStatisticBatchRecord> relationStatisticQueue;
    private final BatchingQueue<ShortQueryGroupStatisticBatchRecord> shortQueryGroupStatisticQueue;
    private final BatchingQueue<WaitEventBatchRecord> waitEventQueue;
    private final RingMap<Integer, QueryGroupBatchRecord> queryGroupMap;
    private final RingMap<GroupPlanNodeBatchRecord.GroupPlanNodeKey, GroupPlanNodeBatchRecord> groupPlanNodeMap;

    /**
     * Running totals since construction, never reset by poll; they only feed the debug log line
     * that shows created, done and their difference.
     */
    private final AtomicLong queryDoneCounter = new AtomicLong();
    private final AtomicLong queryCreateCounter = new AtomicLong();

    /**
     * Each queue and map gets its size from the matching property; queryGroupMap, groupPlanNodeMap
     * and shortQueryGroupStatisticQueue all share the short query group size.
     */
    public RingMetricQueue(final MetricQueueSizeProperties metricQueueSizeProperties,
                           final CounterService<String> outCounter, final BatchingQueueFactory batchingQueueFactory,
                           final String queueName) {
        this.outCounter = outCounter;
        this.queueName = queueName;
        queryUpdateResourceGroupQueue = batchingQueueFactory.create(
                metricQueueSizeProperties.getUpdateQueryResourceGroup());
        transactionCreateQueue = batchingQueueFactory.create(metricQueueSizeProperties.getCreateTransaction());
        queryErrorCreateQueue = batchingQueueFactory.create(metricQueueSizeProperties.getCreateQueryError());
        nodeMetricCreateQueue = batchingQueueFactory.create(metricQueueSizeProperties.getCreateNodeMetric());
        systemMetricQueue = batchingQueueFactory.create(metricQueueSizeProperties.getCreateSystem());
        queryCreateQueue = batchingQueueFactory.create(metricQueueSizeProperties.getCreateQuery());
        nodeCreateQueue = batchingQueueFactory.create(metricQueueSizeProperties.getCreateNode());

        queryUpdatePlannerMap = new RingMap<>(metricQueueSizeProperties.getUpdateQueryPlanner(), new HashMap<>());
        transactionUpdateMap = new RingMap<>(metricQueueSizeProperties.getUpdateTransaction(), new HashMap<>());
        clusterSpillMap = new RingMap<>(metricQueueSizeProperties.getClusterSpill(), new HashMap<>());
        segmentSpillMap = new RingMap<>(metricQueueSizeProperties.getClusterSpill(), new HashMap<>());
        queryUpdateMap = new RingMap<>(metricQueueSizeProperties.getUpdateQuery(), new HashMap<>());
        nodeUpdateMap = new RingMap<>(metricQueueSizeProperties.getUpdateNode(), new HashMap<>());

        relationStatisticQueue = batchingQueueFactory.create(metricQueueSizeProperties.getRelationStatistic());

        shortQueryGroupStatisticQueue = batchingQueueFactory.create(metricQueueSizeProperties.getShortQueryGroup());

        waitEventQueue = batchingQueueFactory.create(metricQueueSizeProperties.getWaitEventStatus());

        queryGroupMap = new RingMap<>(metricQueueSizeProperties.getShortQueryGroup(), new HashMap<>());
        groupPlanNodeMap = new RingMap<>(metricQueueSizeProperties.getShortQueryGroup(), new HashMap<>());
    }

    @Override
    public void nodeMetricCreate(final NodeMetricCreateBatchRecord batchRecord) {
        nodeMetricCreateQueue.add(batchRecord);
    }

    @Override
    public void nodeCreate(Collection<NodeCreateBatchRecord> batchRecords) {
        nodeCreateQueue.addAll(batchRecords);
    }

    @Override
    public void nodeUpdate(final NodeUpdateBatchRecord batchRecord) {
        // Key combines query label and node id, so the same node id under two queries stays
        // separate, e.g. "q1:7" and "q2:7".
        final String nodeId = batchRecord.getQueryLabel() + ':' + batchRecord.getNodeId();
        // With no stored record the incoming one is stored as is; otherwise a fresh record merges
        // both.
        nodeUpdateMap.compute(nodeId, (key, oldBatchRecord) -> Optional.ofNullable(oldBatchRecord)
                .map(nodeUpdateBatchRecord -> {
                    final Plan.Node.NodeStatus.Status status;
                    // Status only moves forward by enum ordinal: if the stored state has ordinal 3
                    // and the new one 1, the stored state is kept; equal ordinals take the new
                    // one.
                    if (oldBatchRecord.getState().ordinal() > batchRecord.getState().ordinal()) {
                        status = oldBatchRecord.getState();
                    } else {
                        status = batchRecord.getState();
                    }
                    // Start and finish times from the new record win when present, and a null
                    // falls back to the stored value, so a later update lacking a finish time does
                    // not erase one already seen.
                    final NodeUpdateBatchRecord newRecord = new NodeUpdateBatchRecord(
                            batchRecord.getQueryLabel(), batchRecord.getRetryCount(), batchRecord.getNodeId(), status,
                            Optional.ofNullable(batchRecord.getNodeStart()).orElse(oldBatchRecord.getNodeStart()),
                            Optional.ofNullable(batchRecord.getNodeFinish()).orElse(oldBatchRecord.getNodeFinish())
                    );
                    // The primary key is always carried from the stored record, since the new
                    // record replaces it in the map.
                    newRecord.setQueryIdPK(oldBatchRecord.getQueryIdPK());
                    return newRecord;
                }).orElse(batchRecord)
        );
    }

    @Override
    public void queryCreate(final QueryCreateBatchRecord batchRecord) {
        queryCreateCounter.incrementAndGet();
        queryCreateQueue.add(batchRecord);
    }

    @Override
    public void queryUpdate(final QueryUpdateBatchRecord batchRecord) {
        // Counted before merging, so every DONE update adds one, even a repeat for the same query
        // label.
        if (batchRecord.getStatus().equals(QueryStatus.DONE)) {
            queryDoneCounter.incrementAndGet();
        }
        queryUpdateMap.compute(batchRecord.getQueryLabel(), (key, queryUpdateBatchRecord) ->
                Optional.ofNullable(queryUpdateBatchRecord)
                        .map(oldBatchRecord -> {
                            final String resourceGroup;
                            // Resource group is taken from the new record only when its status is
                            // one of the finished states; for any other status the stored group is
                            // kept.
                            if (QueryStatus.FINISHED.contains(batchRecord.getStatus())) {
                                resourceGroup = batchRecord.getResourceGroup();
                            } else {
                                resourceGroup = oldBatchRecord.getResourceGroup();
                            }
                            final QueryStatus status;
                            // Same forward-only rule as for nodes: the higher ordinal status wins,
                            // ties take the new status.
                            if (oldBatchRecord.getStatus().ordinal() > batchRecord.getStatus().ordinal()) {
                                status = oldBatchRecord.getStatus();
                            } else {
                                status = batchRecord.getStatus();
                            }
                            // Retry count comes from the new record; run and finish seconds fall
                            // back to stored values when the new ones are null.
                            final QueryUpdateBatchRecord newRecord = new QueryUpdateBatchRecord(
                                    batchRecord.getQueryLabel(), batchRecord.getRetryCount(),
                                    status, resourceGroup,
                                    Optional.ofNullable(batchRecord.getRunAtSec()).orElse(oldBatchRecord.getRunAtSec()),
                                    Optional.ofNullable(batchRecord.getFinishAtSec())
                                            .orElse(oldBatchRecord.getFinishAtSec())
                            );
                            newRecord.setQueryIdPK(oldBatchRecord.getQueryIdPK());
                            return newRecord;
                        }).orElse(batchRecord)
        );
    }

    @Override
    public void queryUpdatePlanner(final QueryUpdatePlannerBatchRecord batchRecord) {
        // Unlike the other merges, this one changes the passed-in and stored records in place
        // instead of building a new one.
        queryUpdatePlannerMap.compute(batchRecord.getQueryLabel(), (key, value) ->
                Optional.ofNullable(value)
                        .map(oldBatchRecord -> {
                            // A missing node id is filled from the stored record first, so the
                            // comparisons below see a value whenever either record had one.
                            if (batchRecord.getNodeId() == null) {
                                batchRecord.setNodeId(oldBatchRecord.getNodeId());
                            }
                            // An analyzed stored record is kept and only its node id is raised to
                            // the larger value, e.g. stored 4, new 9 gives 9.
                            if (oldBatchRecord.isAnalyzed()) {
                                if (oldBatchRecord.getNodeId() != null && batchRecord.getNodeId() != null
                                        && oldBatchRecord.getNodeId() < batchRecord.getNodeId()) {
                                    oldBatchRecord.setNodeId(batchRecord.getNodeId());
                                }
                                return oldBatchRecord;
                            } else {
                                // A non-analyzed stored record is replaced by the new one, which
                                // inherits the primary key and keeps the larger node id: stored 5,
                                // new 3 leaves 5.
                                batchRecord.setQueryIdPK(oldBatchRecord.getQueryIdPK());
                                if (oldBatchRecord.getNodeId() != null && batchRecord.getNodeId() != null
                                        && oldBatchRecord.getNodeId() > batchRecord.getNodeId()) {
                                    batchRecord.setNodeId(oldBatchRecord.getNodeId());
                                }
                                return batchRecord;
                            }
                        }).orElse(batchRecord)
        );
    }

    @Override
    public void queryErrorCreate(final QueryErrorCreateBatchRecord batchRecord) {
        queryErrorCreateQueue.add(batchRecord);
    }

    @Override
    public void queryUpdateResourceGroup(final QueryUpdateResourceGroupBatchRecord batchRecord) {
        queryUpdateResourceGroupQueue.add(batchRecord);
    }

    @Override
    public void transactionCreate(final TransactionCreateBatchRecord batchRecord) {
        transactionCreateQueue.add(batchRecord);
    }

    @Override
    public void transactionUpdate(final TransactionUpdateBatchRecord batchRecord) {
        // The stored record is kept only once it has an end time; a stored record without one is
        // replaced by the incoming record. After an end time is recorded, later updates for that
        // transaction are dropped until poll empties the map.
        transactionUpdateMap.compute(batchRecord.getTransactionIdDto().toString(), (key, value) ->
                Optional.ofNullable(value)
                        .filter(oldRecord -> oldRecord.getEndTime() != null) // do not override end time
                        .orElse(batchRecord)
        );
    }

    @Override
    public void addSystemMetric(final BatchRecord batchRecord) {
        systemMetricQueue.add(batchRecord);
    }

    @Override
    public void addQueryClusterSpills(QueryClusterSpillBatchRecord batchRecord) {
        clusterSpillMap.compute(batchRecord.getQueryLabel(), (label, oldRecord) ->
                getQueryClusterSpillBatchRecord(label, oldRecord, batchRecord)
        );
    }

    @Override
    public void addQuerySegmentSpills(QuerySegmentSpillBatchRecord batchRecord) {
        segmentSpillMap.compute(batchRecord.getQueryLabelSegId(), (labelSegId, oldRecord) ->
                getQuerySegmentSpillBatchRecord(oldRecord, batchRecord)
        );
    }

    @Override
    public void addRelationStatistic(Collection<RelationStatisticBatchRecord> batchRecords) {
        this.relationStatisticQueue.addAll(batchRecords);
    }

    @Override
    public void addQueryGroup(QueryGroupBatchRecord batchRecord) {
        queryGroupMap.compute(batchRecord.getGroupId(), (groupId, oldRecord) ->
                getQueryGroupBatchRecord(oldRecord, batchRecord)
        );
    }

    @Override
    public void addGroupPlanNode(GroupPlanNodeBatchRecord batchRecord) {
        // Plain replacement: the last record added for a key wins, with no merging.
        groupPlanNodeMap.put(batchRecord.getKey(), batchRecord);
    }

    @Override
    public void addShortQueryGroupStatistic(ShortQueryGroupStatisticBatchRecord batchRecord) {
        shortQueryGroupStatisticQueue.add(batchRecord);
    }

    @Override
    public void addWaitEvents(Collection<WaitEventBatchRecord> waitEventBatchRecords) {
        waitEventQueue.addAll(waitEventBatchRecords);
    }

    @Override
    public BatchRecordsDto poll() {
        // Counters are read separately, so under concurrent updates the logged difference is
        // approximate.
        long qc = this.queryCreateCounter.get();
        long qd = this.queryDoneCounter.get();
        log.debug("{}: Query stats: created {}, done {}, diff {}", queueName, qc, qd, qc - qd);
        final long start = System.currentTimeMillis();

        // The argument order must match the BatchRecordsDto constructor, since most lists share
        // the same element supertype and a swap would still compile.
        try {
            return new BatchRecordsDto(
                    getBatchRecords(nodeMetricCreateQueue),
                    getBatchRecords(nodeCreateQueue),
                    getBatchRecords(nodeUpdateMap),
                    getBatchRecords(queryCreateQueue),
                    getBatchRecords(queryUpdateMap),
                    getBatchRecords(queryUpdatePlannerMap),
                    getBatchRecords(queryErrorCreateQueue),
                    getBatchRecords(queryUpdateResourceGroupQueue),
                    getBatchRecords(transactionCreateQueue),
                    getBatchRecords(transactionUpdateMap),
                    getBatchRecords(systemMetricQueue),
                    // spill
                    getBatchRecords(clusterSpillMap),
                    getBatchRecords(segmentSpillMap),
                    // relation_statistic
                    getRelationStatisticBatchRecords(),
                    getBatchRecords(queryGroupMap),
                    getBatchRecords(groupPlanNodeMap),
                    getBatchRecords(shortQueryGroupStatisticQueue),
                    getBatchRecords(waitEventQueue)
            );
        } finally {
            // Runs in finally so the duration is measured even when building the batch throws;
            // anything over 100 ms is logged at warn level.
            final long time = System.currentTimeMillis() - start;
            if (time > 100) {
                log.warn("Polling took {} ms", time);
            }
        }
    }

    // Drains all values from the map and counts them under the first record's query type
    private <K, T extends BatchRecord> List<T> getBatchRecords(final RingMap<K, T> batchMap) {
        // The size check lets an empty map return without allocating; the size also sets the
        // list's starting capacity.
        int size = batchMap.size();
        if (size == 0) {
            return Collections.emptyList();
        }
        final List<T> values = new ArrayList<>(size);
        // Removes every value while copying, so the next poll only sees records added after this
        // point.
        batchMap.readAndRemoveAllValues(values::add);
        final T firstRecord = values.get(0);
        if (firstRecord != null) {
            outCounter.add(firstRecord.getQueryType().name(), values.size());
        }
        return values;
    }

    private <T extends BatchRecord> List<T> getBatchRecords(final BatchingQueue<T> queue) {
        // Records are counted under the type of the first record in the batch, so a queue holding
        // mixed types adds its whole count under that one name.
        final List<T> batch = queue.pollBatch();
        if (!batch.isEmpty()) {
            outCounter.add(batch.get(0).getQueryType().name(), batch.size());
        }
        return batch;
    }

    private Collection<RelationStatisticBatchRecord> getRelationStatisticBatchRecords() {
        // Counted under a fixed type name instead of the records' own type, so the total does not
        // depend on what the first record reports.
        Collection<RelationStatisticBatchRecord> batch = this.relationStatisticQueue.pollBatch();
        if (!batch.isEmpty()) {
            outCounter.add(PostgresQueryType.RELATION_STATISTIC_CREATE.name(), batch.size());
        }
        return batch;
    }

    private QueryClusterSpillBatchRecord getQueryClusterSpillBatchRecord(
            String label, QueryClusterSpillBatchRecord oldRecord, QueryClusterSpillBatchRecord newRecord) {
        // With no stored record the new one is stored unchanged; otherwise the result always
        // carries the new stamp.
        return Optional.ofNullable(oldRecord).map(existRecord -> {
            // The strictly newer stamp supplies spill, skew and hosts; on equal stamps the stored
            // record wins. Example: stored stamp 10, new stamp 8 takes spill from the stored
            // record but records stamp 8.
            QueryClusterSpillBatchRecord latestRecord = newRecord.getStamp() > oldRecord.getStamp() ? newRecord : oldRecord;
            return new QueryClusterSpillBatchRecord(label, newRecord.getStamp(), latestRecord.getSpill(),
                    Math.max(newRecord.getSpillAbsSeg(), oldRecord.getSpillAbsSeg()),
                    latestRecord.getSpillSkew(), latestRecord.getSpillHosts());
        }).orElse(newRecord);
    }

    private QuerySegmentSpillBatchRecord getQuerySegmentSpillBatchRecord(
            QuerySegmentSpillBatchRecord oldRecord, QuerySegmentSpillBatchRecord newRecord) {
        return Optional.ofNullable(oldRecord).map(existRecord -> {
            // Same stamp rule as the cluster merge: label, segment, size and file count come from
            // the strictly newer record, and the stamp is always the new one.
            QuerySegmentSpillBatchRecord latestRecord = newRecord.getStamp() > oldRecord.getStamp() ? newRecord : oldRecord;
            return new QuerySegmentSpillBatchRecord(latestRecord.getQueryLabel(), newRecord.getStamp(),
                    latestRecord.getSegId(), latestRecord.getSpillSize(), latestRecord.getNumFiles());
        }).orElse(newRecord);
    }

    /**
     * Keeps the stored record unless the new one was submitted strictly later; on equal submission
     * times the stored record stays.
     */
    private QueryGroupBatchRecord getQueryGroupBatchRecord(QueryGroupBatchRecord oldRecord, QueryGroupBatchRecord newRecord) {
        return Optional.ofNullable(oldRecord)
            .filter(existRecord -> !newRecord.getLastSubmitted().after(oldRecord.getLastSubmitted()))
            .map(existRecord -> oldRecord)
            .orElse(newRecord);
    }
}
