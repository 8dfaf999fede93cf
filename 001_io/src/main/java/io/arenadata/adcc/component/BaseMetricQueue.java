/*
 * Buffers metric batch records in memory between producers and a poller. Append-only kinds go into
 * lock-free FIFO queues. Kinds that describe the latest state of one entity go into concurrent
 * maps keyed by query label, node, transaction or group id, where an incoming record is merged
 * with the pending one, so at most one record per key waits. poll drains up to limit records from
 * each buffer into one BatchRecordsDto, removing them and incrementing outCounter once per drained
 * record by its query type name. Producers and poll can run at the same time; a record added
 * during a poll is either taken by it or left for the next one.
 */
package io.arenadata.adcc.component;

import ADBCC.agent.Plan;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.common.service.CounterService;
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

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.extern.slf4j.Slf4j;

/**
 * The logger topic names a class in an impl package rather than this one, so log settings for that
 * name control this output.
 */
@Slf4j(topic = "io.arenadata.adcc.component.impl.MetricQueue")
public class BaseMetricQueue implements MetricQueue {

    /**
     * Maximum number of records taken from each buffer per poll; with 18 buffers a single poll
     * returns at most 18 × limit records. A negative value makes the map drains throw, because
     * Stream.limit rejects it.
     */
    private final int limit;
    /**
     * Counts drained records, keyed by query type name.
     */
    private final CounterService<String> outCounter;

    private final Queue<NodeMetricCreateBatchRecord> nodeMetricCreateQueue = new ConcurrentLinkedQueue<>();
    private final Queue<NodeCreateBatchRecord> nodeCreateQueue = new ConcurrentLinkedQueue<>();
    /**
     * Pending node updates; each key holds at most one merged record until poll removes it.
     */
    private final ConcurrentMap<String, NodeUpdateBatchRecord> nodeUpdateMap = new ConcurrentHashMap<>();

    private final Queue<QueryCreateBatchRecord> queryCreateQueue = new ConcurrentLinkedQueue<>();
    /**
     * Pending query updates keyed by query label, merged as in queryUpdate.
     */
    private final ConcurrentMap<String, QueryUpdateBatchRecord> queryUpdateMap = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, QueryUpdatePlannerBatchRecord> queryUpdatePlannerMap = new ConcurrentHashMap<>();
    private final Queue<QueryErrorCreateBatchRecord> queryErrorCreateQueue = new ConcurrentLinkedQueue<>();
    private final Queue<QueryUpdateResourceGroupBatchRecord> queryUpdateResourceGroupQueue = new ConcurrentLinkedQueue<>();

    private final Queue<TransactionCreateBatchRecord> transactionCreateQueue = new ConcurrentLinkedQueue<>();
    /**
     * Keyed by the string form of the transaction id.
     */
    private final ConcurrentMap<String, TransactionUpdateBatchRecord> transactionUpdateMap = new ConcurrentHashMap<>();

    /**
     * Holds system metric records of mixed types, drained in arrival order.
     */
    private final Queue<BatchRecord> systemMetricQueue = new ConcurrentLinkedQueue<>();
    private final ConcurrentMap<String, QueryClusterSpillBatchRecord> clusterSpillMap = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, QuerySegmentSpillBatchRecord> segmentSpillMap = new ConcurrentHashMap<>();

    private final Queue<RelationStatisticBatchRecord> relationStatisticQueue = new ConcurrentLinkedQueue<>();
    /**
     * One pending record per group id; the one with the later lastSubmitted wins.
     */
    private final ConcurrentMap<Integer, QueryGroupBatchRecord> queryGroupMap = new ConcurrentHashMap<>();
    /**
     * Last put for a key replaces the earlier record without merging.
     */
    private final ConcurrentMap<GroupPlanNodeBatchRecord.GroupPlanNodeKey, GroupPlanNodeBatchRecord> groupPlanNodeMap
            = new ConcurrentHashMap<>();
    private final Queue<ShortQueryGroupStatisticBatchRecord> shortQueryGroupStatisticQueue = new ConcurrentLinkedQueue<>();
    private final Queue<WaitEventBatchRecord> waitEventQueue = new ConcurrentLinkedQueue<>();

    public BaseMetricQueue(final int limit, final CounterService<String> outCounter) {
        this.limit = limit;
        this.outCounter = outCounter;
    }

    @Override
    public void nodeMetricCreate(final NodeMetricCreateBatchRecord batchRecord) {
        nodeMetricCreateQueue.add(batchRecord);
    }

    @Override
    public void nodeCreate(final Collection<NodeCreateBatchRecord> batchRecords) {
        nodeCreateQueue.addAll(batchRecords);
    }

    @Override
    public void nodeUpdate(final NodeUpdateBatchRecord batchRecord) {
        // The key joins query label and node id with ':', as in RingMetricQueue.
        nodeUpdateMap.compute(batchRecord.getQueryLabel() + ':' + batchRecord.getNodeId(), (key, oldBatchRecord) ->
                Optional.ofNullable(oldBatchRecord)
                        .map(nodeUpdateBatchRecord -> {
                            // Status only moves forward by enum ordinal: if the pending state's
                            // ordinal is higher it is kept, otherwise (ties included) the incoming
                            // one wins. Example: pending ordinal 3, incoming 1 gives 3, so a late,
                            // older update cannot roll the node back.
                            Plan.Node.NodeStatus.Status status;
                            if (oldBatchRecord.getState().ordinal() > batchRecord.getState().ordinal()) {
                                status = oldBatchRecord.getState();
                            } else {
                                status = batchRecord.getState();
                            }
                            // Retry count comes from the incoming record, while start and finish
                            // fall back to the pending values when the incoming ones are null, so
                            // partial updates add up.
                            NodeUpdateBatchRecord newRecord = new NodeUpdateBatchRecord(batchRecord.getQueryLabel(),
                                    batchRecord.getRetryCount(),
                                    batchRecord.getNodeId(),
                                    status,
                                    Optional.ofNullable(batchRecord.getNodeStart()).orElse(oldBatchRecord.getNodeStart()),
                                    Optional.ofNullable(batchRecord.getNodeFinish()).orElse(oldBatchRecord.getNodeFinish()));
                            // The primary key always comes from the record already pending, even
                            // when the incoming one carries its own.
                            newRecord.setQueryIdPK(oldBatchRecord.getQueryIdPK());
                            return newRecord;
                        }).orElse(batchRecord));

    }

    @Override
    public void queryCreate(final QueryCreateBatchRecord batchRecord) {
        queryCreateQueue.add(batchRecord);
    }

    @Override
    public void queryUpdate(final QueryUpdateBatchRecord batchRecord) {
        queryUpdateMap.compute(
                batchRecord.getQueryLabel(),
                (key, queryUpdateBatchRecord) -> Optional.ofNullable(queryUpdateBatchRecord)
                        .map(oldBatchRecord -> {
                            // The resource group is replaced only when the incoming status belongs
                            // to QueryStatus.FINISHED, judged by the incoming status and not the
                            // merged one; otherwise the pending group stays.
                            String resourceGroup = QueryStatus.FINISHED.contains(batchRecord.getStatus())
                                    ? batchRecord.getResourceGroup()
                                    : oldBatchRecord.getResourceGroup();
                            QueryStatus status;
                            // Same forward-only rule as node states: the higher ordinal is kept,
                            // and ties take the incoming status.
                            if (oldBatchRecord.getStatus().ordinal() > batchRecord.getStatus().ordinal()) {
                                status = oldBatchRecord.getStatus();
                            } else {
                                status = batchRecord.getStatus();
                            }
                            QueryUpdateBatchRecord newRecord = new QueryUpdateBatchRecord(batchRecord.getQueryLabel(),
                                    batchRecord.getRetryCount(),
                                    status,
                                    resourceGroup,
                                    Optional.ofNullable(batchRecord.getRunAtSec()).orElse(oldBatchRecord.getRunAtSec()),
                                    Optional.ofNullable(batchRecord.getFinishAtSec()).orElse(oldBatchRecord.getFinishAtSec()));
                            newRecord.setQueryIdPK(oldBatchRecord.getQueryIdPK());
                            return newRecord;
                        }).orElse(batchRecord));
    }

    @Override
    public void queryUpdatePlanner(final QueryUpdatePlannerBatchRecord batchRecord) {
        queryUpdatePlannerMap.compute(batchRecord.getQueryLabel(), (key, value) -> Optional.ofNullable(value)
                .map(oldBatchRecord -> {
                    // This fills a missing node id into the caller's object, so both later
                    // comparisons see a non-null incoming id whenever the pending one has an id.
                    if (batchRecord.getNodeId() == null) {
                        batchRecord.setNodeId(oldBatchRecord.getNodeId());
                    }
                    // Once the pending record is analyzed it stays; only its node id may rise.
                    // Example: pending analyzed with node 3, incoming node 5 leaves the pending
                    // record with node 5; incoming 2 leaves it at 3.
                    if (oldBatchRecord.isAnalyzed()) {
                        if (oldBatchRecord.getNodeId() != null && batchRecord.getNodeId() != null && oldBatchRecord.getNodeId() < batchRecord.getNodeId()) {
                            oldBatchRecord.setNodeId(batchRecord.getNodeId());
                        }
                        return oldBatchRecord;
                    }
                    // Otherwise the incoming record replaces the pending one, inheriting its
                    // primary key and the larger of the two node ids.
                    batchRecord.setQueryIdPK(oldBatchRecord.getQueryIdPK());

                    if (oldBatchRecord.getNodeId() != null && batchRecord.getNodeId() != null && oldBatchRecord.getNodeId() > batchRecord.getNodeId()) {
                        batchRecord.setNodeId(oldBatchRecord.getNodeId());
                    }
                    return batchRecord;
                }).orElse(batchRecord));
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
        // A pending record with a non-null end time is kept and the incoming one dropped; if there
        // is none, or its end time is null, the incoming record takes its place. So after an end
        // time arrives, later updates for that transaction are ignored until poll drains it.
        transactionUpdateMap.compute(batchRecord.getTransactionIdDto().toString(), (key, value) -> Optional.ofNullable(value)
                .filter(oldRecord -> oldRecord.getEndTime() != null)
                .orElse(batchRecord));
    }

    @Override
    public void addSystemMetric(final BatchRecord batchRecord) {
        systemMetricQueue.add(batchRecord);
    }

    @Override
    public void addQueryClusterSpills(final QueryClusterSpillBatchRecord batchRecord) {
        // Merges with any pending record for the same label; see getQueryClusterSpillBatchRecord.
        clusterSpillMap.compute(batchRecord.getQueryLabel(), (label, oldRecord) -> getQueryClusterSpillBatchRecord(label, oldRecord, batchRecord));
    }

    @Override
    public void addQuerySegmentSpills(QuerySegmentSpillBatchRecord batchRecord) {
        // Keyed by the combined label and segment id, so each segment of a query keeps its own
        // record.
        segmentSpillMap.compute(batchRecord.getQueryLabelSegId(), (labelSegId, oldRecord) -> getQuerySegmentSpillBatchRecord(oldRecord, batchRecord));
    }

    @Override
    public void addRelationStatistic(final Collection<RelationStatisticBatchRecord> batchRecords) {
        relationStatisticQueue.addAll(batchRecords);
    }

    @Override
    public void addQueryGroup(QueryGroupBatchRecord batchRecord) {
        queryGroupMap.compute(batchRecord.getGroupId(), (groupId, oldRecord) -> getQueryGroupBatchRecord(oldRecord, batchRecord));
    }

    @Override
    public void addGroupPlanNode(GroupPlanNodeBatchRecord batchRecord) {
        // No merge here: the newest record for a key replaces the old one.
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
        // Each buffer is drained on its own with the same limit; relation statistics use a
        // separate drain because they are counted under a fixed query type.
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
                getBatchRecords(clusterSpillMap),
                getBatchRecords(segmentSpillMap),
                getRelationStatisticBatchRecords(),
                getBatchRecords(queryGroupMap),
                getBatchRecords(groupPlanNodeMap),
                getBatchRecords(shortQueryGroupStatisticQueue),
                getBatchRecords(waitEventQueue)
        );
    }

    /**
     * Takes the first limit keys from the map's weakly consistent key view and removes each. A
     * null from remove means the entry disappeared concurrently; it is filtered out but still used
     * one of the limit slots, so fewer than limit records may come back. Example: limit 100 and
     * 150 keys gives 100 records, leaving 50 for the next poll.
     */
    private <K, T extends BatchRecord> List<T> getBatchRecords(final ConcurrentMap<K, T> batchMap) {
        return batchMap.keySet().stream()
                .limit(limit)
                .map(batchMap::remove)
                .filter(Objects::nonNull)
                .peek(batchRecord -> outCounter.inc(batchRecord.getQueryType().name()))
                .collect(Collectors.toList());
    }

    private <T extends BatchRecord> List<T> getBatchRecords(final Queue<T> queue) {
        // Polls up to limit times and stops at the first null, which means the queue is empty.
        // Example: limit 100 with 30 queued returns 30, and the 31st poll ends the stream.
        return IntStream.range(0, limit)
                .mapToObj((i) -> queue.poll())
                .takeWhile(Objects::nonNull)
                .peek(batchRecord -> outCounter.inc(batchRecord.getQueryType().name()))
                .collect(Collectors.toList());
    }

    private Collection<RelationStatisticBatchRecord> getRelationStatisticBatchRecords() {
        // Like the queue drain above, but every record is counted under RELATION_STATISTIC_CREATE
        // rather than its own query type.
        return IntStream.range(0, limit)
                .mapToObj((i) -> relationStatisticQueue.poll())
                .takeWhile(Objects::nonNull)
                .peek(batchRecord -> outCounter.inc(PostgresQueryType.RELATION_STATISTIC_CREATE.name()))
                .collect(Collectors.toList());
    }

    private QueryClusterSpillBatchRecord getQueryClusterSpillBatchRecord(final String label,
                                                                         final QueryClusterSpillBatchRecord oldRecord,
                                                                         final QueryClusterSpillBatchRecord newRecord) {
        return Optional.ofNullable(oldRecord)
                .map(existRecord -> {
                    // The record with the strictly larger stamp supplies spill, skew and hosts,
                    // and the pending one wins ties. The stamp is always the incoming one's and
                    // spillAbsSeg is the maximum of both. Example: pending stamp 10 and
                    // spillAbsSeg 5, incoming stamp 8 and spillAbsSeg 7 give stamp 8, the pending
                    // spill values and spillAbsSeg 7.
                    QueryClusterSpillBatchRecord latestRecord = newRecord.getStamp() > oldRecord.getStamp() ? newRecord : oldRecord;
                    return new QueryClusterSpillBatchRecord(label, newRecord.getStamp(), latestRecord.getSpill(),
                            Math.max(newRecord.getSpillAbsSeg(), oldRecord.getSpillAbsSeg()),
                            latestRecord.getSpillSkew(), latestRecord.getSpillHosts());
                }).orElse(newRecord);
    }

    private QuerySegmentSpillBatchRecord getQuerySegmentSpillBatchRecord(final QuerySegmentSpillBatchRecord oldRecord,
                                                                         final QuerySegmentSpillBatchRecord newRecord) {
        return Optional.ofNullable(oldRecord)
                .map(existRecord -> {
                    // Label, segment, size and file count come from the record with the strictly
                    // larger stamp (pending on ties); the stamp itself is always the incoming
                    // one's.
                    QuerySegmentSpillBatchRecord latestRecord = newRecord.getStamp() > oldRecord.getStamp() ? newRecord : oldRecord;
                    return new QuerySegmentSpillBatchRecord(latestRecord.getQueryLabel(), newRecord.getStamp(),
                            latestRecord.getSegId(), latestRecord.getSpillSize(),
                            latestRecord.getNumFiles());
                }).orElse(newRecord);
    }

    private QueryGroupBatchRecord getQueryGroupBatchRecord(QueryGroupBatchRecord oldRecord,
                                                           QueryGroupBatchRecord newRecord) {
        if (oldRecord == null) {
            return newRecord;
        }
        // Strictly later lastSubmitted replaces; an equal or earlier one keeps the pending record.
        if (newRecord.getLastSubmitted().after(oldRecord.getLastSubmitted())) {
            return newRecord;
        }
        return oldRecord;
    }
}
