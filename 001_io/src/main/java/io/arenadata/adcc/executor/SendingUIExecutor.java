/*
 * Buffers incoming record batches and forwards them, per UI server, as gRPC update messages that
 * cover only the queries and transactions that server reports as active. Producers call
 * execute(dto) to enqueue a batch, and a later execute() drains the queue once UI servers exist.
 * For each batch it fetches the active queries and transactions keyed by target, builds query,
 * transaction and spill updates, and sends one request per target that has a connected server.
 * Records are claimed through trySetSended(true) before conversion, so every record is converted
 * only after that call returns true. A target whose send throws is removed from the server
 * provider.
 */
package io.arenadata.adcc.executor;

import ADBCC.UI.UIModel;
import ADBCC.agent.Plan;

import com.google.common.collect.EvictingQueue;
import com.google.common.collect.Queues;

import io.arenadata.adcc.common.service.Decompressor;
import io.arenadata.adcc.dto.BatchRecordsDto;
import io.arenadata.adcc.dto.record.AbstractBatchRecord;
import io.arenadata.adcc.dto.record.NodeCreateBatchRecord;
import io.arenadata.adcc.dto.record.NodeMetricCreateBatchRecord;
import io.arenadata.adcc.dto.record.NodeUpdateBatchRecord;
import io.arenadata.adcc.dto.record.QueryErrorCreateBatchRecord;
import io.arenadata.adcc.dto.record.QueryUpdateBatchRecord;
import io.arenadata.adcc.dto.record.QueryUpdatePlannerBatchRecord;
import io.arenadata.adcc.dto.record.QueryUpdateResourceGroupBatchRecord;
import io.arenadata.adcc.dto.record.system.QuerySegmentSpillBatchRecord;
import io.arenadata.adcc.dto.record.transaction.TransactionUpdateBatchRecord;
import io.arenadata.adcc.provider.UIActiveRecordsProvider;
import io.arenadata.adcc.provider.UIServersProvider;
import io.arenadata.adcc.provider.dto.UIActiveRecordsDto;
import io.arenadata.adcc.provider.dto.UIServerGrpcDto;
import io.arenadata.adcc.utils.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.Value;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@ConditionalOnProperty(prefix = "adcc.ui", name = "enabled")
@RequiredArgsConstructor
public class SendingUIExecutor implements SendingExecutor {
    // keeps only the latest 60 batches, older ones are evicted
    private final Queue<BatchRecordsDto> queue = Queues.synchronizedQueue(EvictingQueue.create(60));
    /**
     * Supplies the connected UI servers, each identified by a target string; send removes a target
     * from it when a call fails.
     */
    private final UIServersProvider uiServersProvider;
    /**
     * Turns compressed plan text back into a string when a planner record has no plain text.
     */
    private final Decompressor<String> stringDecompressor;
    /**
     * Reports, per target, which query ids and transaction labels that UI is watching; fetched
     * once per drain round and shared by every batch in that round.
     */
    private final UIActiveRecordsProvider UIActiveRecordsProvider;

    /**
     * Only enqueues; when the queue already holds 60 batches the oldest is evicted, so a slow or
     * absent UI loses old batches rather than growing memory.
     */
    @Override
    public void execute(final BatchRecordsDto dto) {
        queue.add(dto);
    }

    /**
     * Does nothing while the queue is empty or no UI server is known, so batches wait in the queue
     * for a server to appear. Each loop step takes the current head with remove() instead of the
     * iterated element, so batches are handled oldest first. An exception is logged and ends the
     * round; batches not yet removed stay queued for the next call.
     */
    @Override
    public void execute() {
        if (!queue.isEmpty() && !uiServersProvider.get().isEmpty()) {
            try {
                UIActiveRecordsDto activeRecords = UIActiveRecordsProvider.get();
                queue.forEach(val -> executeTask(queue.remove(), activeRecords));
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * The batch is already out of the queue here, so returning early on no active queries or
     * transactions discards it. Each target present in either map receives one request, built from
     * maps computed once for the whole batch. A target with no matching server gets nothing.
     */
    private void executeTask(final BatchRecordsDto dto, final UIActiveRecordsDto activeRecords) {
        Map<String, Collection<UIModel.ActiveRecords.QueryId>> activeQueriesMap = activeRecords.getQueries();
        Map<String, Collection<String>> activeTransactionMap = activeRecords.getTransactions();
        if (activeQueriesMap.isEmpty() && activeTransactionMap.isEmpty()) {
            return;
        }
        // These three maps are built before any sending so that records claimed through
        // trySetSended are claimed once per batch, not once per target.
        Map<String, UIModel.QueryUpdates> queryMap = getQueryMap(activeQueriesMap, dto);
        Map<String, UIModel.TransactionUpdates> transactionMap = getTransactionMap(activeTransactionMap, dto);
        // Spill targets come only from the query map, so a target that watches only transactions
        // gets the default empty spill message in send.
        Map<String, UIModel.QuerySpillUpdates> spillMap = getQuerySpillMap(activeQueriesMap.keySet(), dto);

        Set<String> targets = new HashSet<>();
        targets.addAll(activeQueriesMap.keySet());
        targets.addAll(activeTransactionMap.keySet());
        targets.forEach(target -> uiServersProvider.get().stream()
                .filter(serverDto -> serverDto.getTarget().equals(target))
                .findAny()
                .ifPresent(serverDto -> send(activeQueriesMap, activeTransactionMap, queryMap, transactionMap, spillMap, serverDto)));
    }

    /**
     * Converts and claims the batch's records once for the union of all active labels, then cuts
     * that shared result down per target. A target is left out when its message has no fields set,
     * since the protobuf text form of such a message is empty; send then uses the default instance
     * for it.
     */
    private Map<String, UIModel.QueryUpdates> getQueryMap(final Map<String, Collection<UIModel.ActiveRecords.QueryId>> activeMap,
                                                          final BatchRecordsDto dto) {
        if (activeMap.isEmpty()) {
            return Collections.emptyMap();
        }

        QueryUpdatesDto updates = getUpdates(activeMap, dto);
        Map<String, UIModel.QueryUpdates> result = new HashMap<>();
        activeMap.forEach(
                (target, queryIds) -> Optional.of(getQueryUpdates(queryIds, updates))
                        .filter(queryUpdates -> !queryUpdates.toString().isEmpty())
                        .ifPresent(queryUpdates -> result.put(target, queryUpdates))
        );
        return result;
    }

    /**
     * Query, node, node-update, metric and error records are matched by query label.
     * Resource-group records carry no label and are matched by cluster and pid against every
     * active QueryId of every target instead.
     */
    private QueryUpdatesDto getUpdates(final Map<String, Collection<UIModel.ActiveRecords.QueryId>> activeMap, final BatchRecordsDto dto) {
        Collection<String> activeQueryLabels = activeMap.values()
                .stream()
                .flatMap(Collection::stream)
                .map(UIModel.ActiveRecords.QueryId::getLabel)
                .collect(Collectors.toUnmodifiableSet());
        return new QueryUpdatesDto(
                getQueryUpdates(dto, batchRecord -> activeQueryLabels.contains(batchRecord.getQueryLabel())),
                transform(dto.getNodeCreateBatchRecords(), this::nodeTransformer, activeQueryLabels),
                transform(dto.getNodeUpdateBatchRecords(), this::nodeUpdateTransformer, activeQueryLabels),
                transform(dto.getNodeMetricCreateBatchRecords(), this::nodeMetricTransformer, activeQueryLabels),
                transform(dto.getQueryErrorCreateBatchRecords(), this::queryErrorTransformer, activeQueryLabels),
                getQueryResourceGroupUpdates(dto.getQueryUpdateResourceGroupBatchRecords(),
                        activeMap.values()
                                .stream()
                                .flatMap(Collection::stream)
                                .collect(Collectors.toUnmodifiableSet()))
        );
    }

    /**
     * Filters the already claimed updates to one target's query labels; resource-group updates are
     * matched by the target's cluster and pid pairs. For example, a target watching label q1 with
     * cluster 1 and pid 42 gets only q1 records and resource-group updates with cluster 1 and pid
     * 42.
     */
    private UIModel.QueryUpdates getQueryUpdates(final Collection<UIModel.ActiveRecords.QueryId> queryIds,
                                                 final QueryUpdatesDto queryUpdates) {
        Set<String> labels = queryIds.stream()
                .map(UIModel.ActiveRecords.QueryId::getLabel)
                .collect(Collectors.toUnmodifiableSet());
        return UIModel.QueryUpdates.newBuilder()
                .addAllQueryUpdate(filter(queryUpdates.getQueryUpdates(), item -> labels.contains(item.getQueryLabel())))
                .addAllNode(filter(queryUpdates.getNode(), item -> labels.contains(item.getQueryLabel())))
                .addAllNodeUpdate(filter(queryUpdates.getNodeUpdates(), item -> labels.contains(item.getQueryLabel())))
                .addAllNodeMetric(filter(queryUpdates.getNodeMetrics(), item -> labels.contains(item.getQueryLabel())))
                .addAllQueryError(filter(queryUpdates.getQueryErrors(), item -> labels.contains(item.getQueryLabel())))
                .addAllQueryResourceGroupUpdate(queryUpdates.getQueryResourceGroupUpdates()
                        .stream()
                        .filter(update -> getUpdateResourceGroupPredicate(queryIds).test(update.getCluster(), update.getPid()))
                        .toList()
                )
                .build();
    }

    /**
     * Claims the batch's transaction records once for the labels of all targets, then keeps, per
     * target, only updates whose label is in that target's list. Targets whose message has no
     * fields set are left out, as in getQueryMap.
     */
    private Map<String, UIModel.TransactionUpdates> getTransactionMap(final Map<String, Collection<String>> map, final BatchRecordsDto dto) {
        if (map.isEmpty()) {
            return Collections.emptyMap();
        }
        Collection<String> activeLabels = map.values().stream().flatMap(Collection::stream).toList();
        Collection<UIModel.TransactionUpdates.TransactionUpdate> transactionUpdates =
                getTransactionUpdates(dto.getTransactionUpdateBatchRecords(), activeLabels);
        Map<String, UIModel.TransactionUpdates> result = new HashMap<>();
        map.forEach((target, labels) -> {
            UIModel.TransactionUpdates updates = UIModel.TransactionUpdates.newBuilder()
                    .addAllTransactionUpdate(filter(transactionUpdates, item -> labels.contains(item.getLabel())))
                    .build();
            if (!updates.toString().isEmpty()) {
                result.put(target, updates);
            }
        });
        return result;
    }

    /**
     * Every target receives an identical message built from all spill records in the batch, with
     * no label filter and no trySetSended claim, so a record is sent to each watching target.
     */
    private Map<String, UIModel.QuerySpillUpdates> getQuerySpillMap(final Set<String> targets, final BatchRecordsDto dto) {
        Collection<QuerySegmentSpillBatchRecord> querySegmentSpillBatchRecords = dto.getQuerySegmentSpillBatchRecords();
        Map<String, UIModel.QuerySpillUpdates> result = new HashMap<>();
        targets.forEach(target -> result.put(target, convertToQuerySpillUpdates(querySegmentSpillBatchRecords)));
        return result;
    }

    /**
     * Groups records by query label and builds one update per label, each holding one Spill per
     * record with that record's segment, size and file count. For example, records (q1, seg 0),
     * (q1, seg 1) and (q2, seg 0) give two updates: q1 with two spills, q2 with one. Within a
     * label the record order is kept; the order of labels follows the grouping map and is not
     * fixed.
     */
    public UIModel.QuerySpillUpdates convertToQuerySpillUpdates(Collection<QuerySegmentSpillBatchRecord> records) {
        // Группируем записи по queryLabel
        Map<String, List<QuerySegmentSpillBatchRecord>> groupedRecords = records.stream()
                .collect(Collectors.groupingBy(AbstractBatchRecord::getQueryLabel));

        // Преобразуем каждую группу
        List<UIModel.QuerySpillUpdates.QuerySpillUpdate> querySpillUpdates = groupedRecords.entrySet().stream()
                .map(entry -> {
                    String queryLabel = entry.getKey();
                    List<UIModel.QuerySpillUpdates.QuerySpillUpdate.Spill> spills = entry.getValue().stream()
                            .map(record -> UIModel.QuerySpillUpdates.QuerySpillUpdate.Spill.newBuilder()
                                    .setSegId(record.getSegId())
                                    .setSpillSize(record.getSpillSize())
                                    .setNumFiles(record.getNumFiles())
                                    .build())
                            .collect(Collectors.toList());

                    return UIModel.QuerySpillUpdates.QuerySpillUpdate.newBuilder()
                            .setQueryLabel(queryLabel)
                            .addAllSpills(spills)
                            .build();
                })
                .collect(Collectors.toList());

        // Создаем QuerySpillUpdates
        return UIModel.QuerySpillUpdates.newBuilder()
                .addAllQuerySpillUpdate(querySpillUpdates)
                .build();
    }

    /**
     * Builds one request for the server's target from the five maps, substituting empty lists or
     * default instances for any map without that target. Any exception thrown while building or
     * starting the call is logged and drops the target from the server provider, so later rounds
     * skip it.
     */
    private void send(final Map<String, Collection<UIModel.ActiveRecords.QueryId>> activeQueriesMap,
                      final Map<String, Collection<String>> activeTransactionMap,
                      final Map<String, UIModel.QueryUpdates> queryMap,
                      final Map<String, UIModel.TransactionUpdates> transactionMap,
                      final Map<String, UIModel.QuerySpillUpdates> querySpillMap,
                      final UIServerGrpcDto serverDto) {
        try {
            serverDto.getStub().update(
                    UIModel.RequestUpdate.newBuilder()
                            .setActiveQueries(UIModel.ActiveRecords.newBuilder()
                                    .addAllQueryId(activeQueriesMap.getOrDefault(serverDto.getTarget(), Collections.emptyList()))
                                    .addAllTransactionLabel(activeTransactionMap
                                            .getOrDefault(serverDto.getTarget(), Collections.emptyList()))
                            )
                            .setUpdates(UIModel.Updates.newBuilder()
                                    .setQueryUpdates(queryMap.getOrDefault(serverDto.getTarget(), UIModel.QueryUpdates.getDefaultInstance()))
                                    .setTransactionUpdates(transactionMap.getOrDefault(serverDto.getTarget(), UIModel.TransactionUpdates.getDefaultInstance()))
                                    .setQuerySpillUpdates(querySpillMap.getOrDefault(serverDto.getTarget(), UIModel.QuerySpillUpdates.getDefaultInstance()))
                                    .build()
                            )
                            .build(),
                    Utils.getStreamObserver(serverDto.getTarget(), log, uiServersProvider)
            );
        } catch (Exception e) {
            log.error(e.getMessage());
            uiServersProvider.remove(serverDto.getTarget());
        }
    }

    /**
     * Returns an unmodifiable list, in source order, of the items that pass the predicate.
     */
    private <T> Collection<T> filter(Collection<T> items, Predicate<T> predicate) {
        return items.stream().filter(predicate).toList();
    }

    /**
     * Shared path for record types that map one-to-one onto a message. The label filter runs
     * before trySetSended, so records of queries nobody watches are never claimed and remain
     * available; records whose trySetSended(true) returns false are dropped.
     */
    private <T extends AbstractBatchRecord, P> Collection<P> transform(final Collection<T> records,
                                                                                       Function<T, P> transformer, Collection<String> activeQueries) {
        return records
                .stream()
                .filter(batchRecord -> activeQueries.contains(batchRecord.getQueryLabel()))
                .filter(batchRecord -> batchRecord.trySetSended(true))
                .map(transformer)
                .toList();
    }

    /**
     * Transactions are matched on the string form of their id DTO, which is also sent as the
     * label. A missing end time is sent as 0 because protobuf fields cannot hold null.
     */
    private Collection<UIModel.TransactionUpdates.TransactionUpdate> getTransactionUpdates(
            final Collection<TransactionUpdateBatchRecord> records,
            final Collection<String> activeLabels
    ) {
        return records.stream()
                .filter(batchRecord -> activeLabels.contains(batchRecord.getTransactionIdDto().toString()))
                .filter(batchRecord -> batchRecord.trySetSended(true))
                .map(batchRecord -> UIModel.TransactionUpdates.TransactionUpdate.newBuilder()
                        .setLabel(batchRecord.getTransactionIdDto().toString())
                        .setStatus(batchRecord.getStatus())
                        .setEndTime(Optional.ofNullable(batchRecord.getEndTime()).orElse(0L))
                        .build())
                .toList();
    }

    /**
     * Receives the active QueryIds of all targets; claims only records whose cluster and pid pair
     * belongs to some active query.
     */
    private Collection<UIModel.QueryUpdates.QueryResourceGroupUpdate> getQueryResourceGroupUpdates(
            final Collection<QueryUpdateResourceGroupBatchRecord> batchRecords,
            final Collection<UIModel.ActiveRecords.QueryId> queryIds
    ) {
        return batchRecords.stream()
                .filter(batchRecord -> getUpdateResourceGroupPredicate(queryIds).test(batchRecord.getCluster(), batchRecord.getPid()))
                .filter(batchRecord -> batchRecord.trySetSended(true))
                .map(batchRecord -> UIModel.QueryUpdates.QueryResourceGroupUpdate.newBuilder()
                        .setResourceGroup(batchRecord.getName())
                        .setCluster(batchRecord.getCluster())
                        .setPid(batchRecord.getPid())
                        .build()
                )
                .toList();
    }

    /**
     * True when at least one given QueryId has both the same cluster and the same pid; an empty
     * collection never matches.
     */
    private BiPredicate<Integer, Integer> getUpdateResourceGroupPredicate(final Collection<UIModel.ActiveRecords.QueryId> actives) {
        return (cluster, pid) -> actives.stream()
                .anyMatch(updateId -> updateId.getCluster() == cluster && updateId.getPid() == pid);
    }

    /**
     * Merges query updates with planner updates for the same label into one message. Planner
     * records are claimed and indexed by label, a later duplicate replacing an earlier one. Each
     * claimed query update takes and removes the planner record of its label, and planner records
     * left over are sent alone. For example, planners for q1 and q2 and one update for q1 give a
     * merged q1 and a planner-only q2. If two query updates share a label, only the first gets the
     * planner data.
     */
    private Collection<UIModel.QueryUpdates.QueryUpdate> getQueryUpdates(final BatchRecordsDto batchRecordsDto,
                                                                         final Predicate<AbstractBatchRecord> predicate) {
        Map<String, QueryUpdatePlannerBatchRecord> queryPlannerUpdates = batchRecordsDto
                .getQueryUpdatePlannerBatchRecords()
                .stream()
                .filter(predicate)
                .filter(batchRecord -> batchRecord.trySetSended(true))
                .collect(Collectors.toMap(AbstractBatchRecord::getQueryLabel,
                        Function.identity(), (previous, latest) -> latest));
        List<UIModel.QueryUpdates.QueryUpdate> result = new LinkedList<>();
        batchRecordsDto.getQueryUpdateBatchRecords()
                .stream()
                .filter(predicate)
                .filter(batchRecord -> batchRecord.trySetSended(true))
                .forEach(batchRecord -> {
                    // Removing, not just reading, keeps the merged planner record out of the
                    // leftover pass below.
                    QueryUpdatePlannerBatchRecord queryPlannerRecord = queryPlannerUpdates.remove(batchRecord.getQueryLabel());
                    result.add(queryUpdateTransformer(batchRecord, queryPlannerRecord));
                });
        queryPlannerUpdates.values().forEach(batchRecord -> result.add(queryUpdateTransformer(batchRecord)));
        return result;
    }

    /**
     * Sets only the fields whose values are non-null, since protobuf setters reject null. Planner
     * fields are applied last and set the same query label again.
     */
    private UIModel.QueryUpdates.QueryUpdate queryUpdateTransformer(final QueryUpdateBatchRecord batchRecord,
                                                                    final QueryUpdatePlannerBatchRecord updatePlannerRecord) {
        UIModel.QueryUpdates.QueryUpdate.Builder builder = UIModel.QueryUpdates.QueryUpdate.newBuilder();
        builder.setQueryLabel(batchRecord.getQueryLabel());
        Optional.ofNullable(batchRecord.getStatus()).map(Enum::name).ifPresent(builder::setStatus);
        Optional.ofNullable(batchRecord.getRunAtSec()).ifPresent(builder::setRunAt);
        Optional.ofNullable(batchRecord.getFinishAtSec()).ifPresent(builder::setFinishAt);
        Optional.ofNullable(batchRecord.getResourceGroup()).ifPresent(builder::setResourceGroup);
        if (updatePlannerRecord != null) {
            queryUpdateTransformer(builder, updatePlannerRecord);
        }
        return builder.build();
    }

    /**
     * Used for planner records that had no query update in the batch; the message carries only
     * label and planner data.
     */
    private UIModel.QueryUpdates.QueryUpdate queryUpdateTransformer(final QueryUpdatePlannerBatchRecord updatePlannerRecord) {
        UIModel.QueryUpdates.QueryUpdate.Builder builder = UIModel.QueryUpdates.QueryUpdate.newBuilder();
        queryUpdateTransformer(builder, updatePlannerRecord);
        return builder.build();
    }

    /**
     * Plan text comes from the plain text when it is non-blank, otherwise from decompressing the
     * compressed text, otherwise an empty string. A null node id is sent as root node 0.
     */
    private void queryUpdateTransformer(final UIModel.QueryUpdates.QueryUpdate.Builder builder,
                                        final QueryUpdatePlannerBatchRecord updatePlannerRecord) {
        builder
                .setQueryLabel(updatePlannerRecord.getQueryLabel())
                .setPlanner(updatePlannerRecord.getName())
                .setPlanText(Optional.ofNullable(updatePlannerRecord.getText())
                        .filter(val -> !val.isBlank())
                        .orElseGet(() -> Optional.ofNullable(updatePlannerRecord.getPlanTextCompressed())
                                .map(stringDecompressor::decompress).orElse("")))
                .setRootNodeId(updatePlannerRecord.getNodeId() != null ? updatePlannerRecord.getNodeId() : 0)
                .setIsAnalyzed(updatePlannerRecord.isAnalyzed())
        ;
    }

    /**
     * A newly created node is always reported in the INITIALIZE state, whatever the record holds;
     * later state changes come through node updates.
     */
    private UIModel.QueryUpdates.Node nodeTransformer(final NodeCreateBatchRecord record) {
        return UIModel.QueryUpdates.Node.newBuilder()
                .setQueryLabel(record.getQueryLabel())
                .setId(record.getNodeId())
                .setState(Plan.Node.NodeStatus.Status.INITIALIZE.name())
                .setType(record.getType())
                .setEstimatedTuples(record.getEstimatedTuples())
                .setTotalCost(record.getTotalCost())
                .addAllChildren(Arrays.asList(record.getChildrenList()))
                .setRelation(record.getRelation())
                .setOperationKeys(record.getOperationKeys())
                .setSchema(record.getSchema())
                .setSliceId(record.getSliceId())
                .build();
    }

    /**
     * The state name is always set, while start and finish times are set only when present.
     */
    private UIModel.QueryUpdates.NodeUpdate nodeUpdateTransformer(final NodeUpdateBatchRecord record) {
        UIModel.QueryUpdates.NodeUpdate.Builder builder = UIModel.QueryUpdates.NodeUpdate.newBuilder()
                .setQueryLabel(record.getQueryLabel())
                .setId(record.getNodeId())
                .setState(record.getState().name());
        Optional.ofNullable(record.getNodeStart()).ifPresent(builder::setNodeStart);
        Optional.ofNullable(record.getNodeFinish()).ifPresent(builder::setNodeFinish);
        return builder.build();
    }

    /**
     * One metric message per record, giving the tuple count for one node on one segment.
     */
    private UIModel.QueryUpdates.NodeMetric nodeMetricTransformer(final NodeMetricCreateBatchRecord batchRecord) {
        return UIModel.QueryUpdates.NodeMetric.newBuilder()
                .setQueryLabel(batchRecord.getQueryLabel())
                .setNodeId(batchRecord.getNodeId())
                .setSegId(batchRecord.getSegId())
                .setTuplesCount(batchRecord.getTuplesCount())
                .build();
    }

    /**
     * One error message per record, tied to the segment and slice where the query failed.
     */
    private UIModel.QueryUpdates.QueryError queryErrorTransformer(final QueryErrorCreateBatchRecord batchRecord) {
        return UIModel.QueryUpdates.QueryError.newBuilder()
                .setQueryLabel(batchRecord.getQueryLabel())
                .setSegId(batchRecord.getSegId())
                .setSliceId(batchRecord.getSliceId())
                .setMessage(batchRecord.getMessage())
                .build();
    }

    /**
     * Immutable holder for one batch's converted updates, already claimed and limited to the
     * labels of all targets; getQueryUpdates then cuts it down per target.
     */
    @Value
    private static class QueryUpdatesDto {
        Collection<UIModel.QueryUpdates.QueryUpdate> queryUpdates;
        /**
         * Node-create messages.
         */
        Collection<UIModel.QueryUpdates.Node> node;
        Collection<UIModel.QueryUpdates.NodeUpdate> nodeUpdates;
        Collection<UIModel.QueryUpdates.NodeMetric> nodeMetrics;
        Collection<UIModel.QueryUpdates.QueryError> queryErrors;
        /**
         * Matched by cluster and pid, not by label, unlike the other collections.
         */
        Collection<UIModel.QueryUpdates.QueryResourceGroupUpdate> queryResourceGroupUpdates;
    }

}
