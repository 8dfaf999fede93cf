/*
 * Reconciles transactions and queries recorded as active in the query database with what ADB
 * currently reports as non-idle activity, and sends corrected statuses over gRPC. update counts
 * active transactions and queries per cluster and loads each cluster's ADB activity into a
 * ClusterState. Then, for every cluster whose activity loaded without error, it first closes
 * transactions no longer seen in ADB, inferring their status from their queries, and then closes
 * vanished queries using their transaction's status. Query ids collected in the transaction pass
 * are handed to the query pass, which skips them. Unclosed wait events are then sent as ended, and
 * a stored cluster error is rethrown only after all other work is done.
 */
package io.arenadata.adcc.scheduler.service.impl;

import ADBCC.adccUpdateService.AdccUpdateServiceModel.TxnId;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.UpdateQueryStatusRequest;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.UpdateQueryStatusesRequest;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.UpdateTransactionStatusRequest;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.UpdateTransactionStatusesRequest;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.UpdateWaitEventRequest;
import ADBCC.adccUpdateService.AdccUpdateServiceModel.UpdateWaitEventsRequest;
import ADBCC.agent.Query;
import ADBCC.agent.TimeStamp;
import ADBCC.agent.TransactionStatus;

import io.arenadata.adcc.adb.cluster.AdbClusterDao;
import io.arenadata.adcc.adb.cluster.StatActivityEntity;
import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.querydb.query.QueryDao;
import io.arenadata.adcc.querydb.query.QueryEntity;
import io.arenadata.adcc.querydb.query.QueryStatusEntity;
import io.arenadata.adcc.querydb.transaction.TransactionDao;
import io.arenadata.adcc.querydb.transaction.TransactionEntity;
import io.arenadata.adcc.querydb.transaction.TransactionIdsDaoDto;
import io.arenadata.adcc.querydb.transaction.TransactionIdsEntity;
import io.arenadata.adcc.querydb.waitevent.WaitEventDao;
import io.arenadata.adcc.querydb.waitevent.WaitEventEntity;
import io.arenadata.adcc.scheduler.service.GrpcStubService;
import io.arenadata.adcc.scheduler.service.UpdateStatusService;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BinaryOperator;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import static io.arenadata.adcc.common.enums.dao.QueryStatus.CANCELLED;
import static io.arenadata.adcc.common.enums.dao.QueryStatus.ERROR;
import static io.arenadata.adcc.common.enums.dao.QueryStatus.QUEUED;
import static io.arenadata.adcc.common.enums.dao.QueryStatus.RUNNING;
import static io.arenadata.adcc.common.enums.dao.QueryStatus.WAITING;
import static java.util.function.Function.identity;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.toUnmodifiableList;
import static java.util.stream.Collectors.toUnmodifiableSet;

@Service
@Slf4j
public class UpdateStatusServiceImpl implements UpdateStatusService {
    /**
     * A single query in one of these statuses is enough to make getTransactionStatus report the
     * whole transaction as ABORTED.
     */
    private static final Collection<QueryStatus> QUERY_ABORTED_STATUSES = List.of(ERROR, CANCELLED);
    /**
     * Queries in these statuses that belong to a vanished transaction are sent as UNKNOWN and
     * recorded as already handled.
     */
    private static final Collection<QueryStatus> QUERY_NOT_FINISHED_STATUSES = List.of(QUEUED, RUNNING, WAITING);
    private final TransactionDao transactionDao;
    private final QueryDao queryDao;
    private final AdbClusterDao adbDao;
    private final WaitEventDao waitEventDao;
    private final GrpcStubService grpcStubService;
    /**
     * Page size for the offset-based DAO reads; it defaults to 1000 when the property is absent.
     */
    private final int batchSize;

    public UpdateStatusServiceImpl(TransactionDao transactionDao,
                                   QueryDao queryDao,
                                   AdbClusterDao adbDao,
                                   WaitEventDao waitEventDao,
                                   GrpcStubService grpcStubService,
                                   @Value("${application.job.update-status.batch-size:1000}")
                                           int batchSize) {
        this.transactionDao = transactionDao;
        this.queryDao = queryDao;
        this.adbDao = adbDao;
        this.waitEventDao = waitEventDao;
        this.grpcStubService = grpcStubService;
        this.batchSize = batchSize;
    }

    @Override
    public void update(int periodInSeconds) {
        // A cluster gets an entry only if either DAO count map returns it for the period.
        Map<Integer, ClusterState> clusterStates = new HashMap<>(12);

        transactionDao.getClusterCountMap(periodInSeconds)
            .forEach((clusterId, count) -> clusterStates
                .computeIfAbsent(clusterId, ClusterState::new)
                .setActiveTransactionsCount(count)
            );
        queryDao.getClusterCountMap(periodInSeconds)
            .forEach((clusterId, count) -> clusterStates
                .computeIfAbsent(clusterId, ClusterState::new)
                .setActiveQueriesCount(count)
            );
        // A failure for one cluster is logged and stored so the other clusters still run. The
        // failed cluster is then skipped, because its activity sets would be empty or partial and
        // needUpdateStatus would treat live records as gone.
        clusterStates.forEach((clusterId, state) -> {
            try {
                adbDao.getStatActivityWithoutIdle(clusterId).forEach(state::addStatActivity);
            } catch (RuntimeException e) {
                log.error(e.getMessage(), e);
                state.setError(e);
            }

        });

        clusterStates.values().stream()
            .filter(ClusterState::readyForProcess)
            .forEach(state -> {
                // Transactions go first so that the queries they close can be excluded from the
                // query pass.
                Collection<Long> doneQueryIds = updateTransactions(periodInSeconds, state);
                updateQueries(periodInSeconds, state, doneQueryIds);
            });

        // This runs whether or not any cluster failed.
        if (waitEventDao.isActiveWaitExists()) {
            log.debug("Sync status of active wait events according to the transaction status");
            syncUnclosedWaitEventsWithTransactions();
        }

        // The first failed cluster in HashMap iteration order is rethrown, so which error surfaces
        // is not fixed when several fail.
        clusterStates.values().stream()
            .filter(state -> !state.readyForProcess())
            .findFirst()
            .ifPresent(state -> {
               throw state.error;
            });
    }

    // Per-cluster counters and the sessions/transactions currently seen as active in ADB
    @Setter
    @RequiredArgsConstructor
    private static class ClusterState {
        private final int clusterId;
        private long activeTransactionsCount;
        private long activeQueriesCount;
        @Getter
        private RuntimeException error;
        /**
         * Keys have the form pid_virtualxid and are matched against transaction records.
         */
        private final Collection<String> transactionsFromAdb = new HashSet<>();
        /**
         * Keys have the form pid_sessionId and are matched against query records.
         */
        private final Collection<String> queriesFromAdb = new HashSet<>();

        public void addStatActivity(StatActivityEntity action) {
            // Every non-idle row marks a live query, but a transaction key is added only when
            // virtualxid is non-blank. For example, pid 123 with virtualxid "5/77" yields
            // "123_5/77".
            queriesFromAdb.add(action.getPid() + "_" + action.getSessionId());
            if (action.getVirtualxid() != null && !action.getVirtualxid().isBlank()) {
                transactionsFromAdb.add(action.getPid() + "_" + action.getVirtualxid());
            }
        }

        public boolean needUpdateStatus(TransactionIdsEntity entity) {
            // Rebuilds the virtualxid form as backendId/lxId, so pid 123, backend 5, lxId 77 gives
            // "123_5/77". True means ADB no longer shows the transaction and its status must be
            // updated.
            return !transactionsFromAdb.contains(entity.getPid() + "_" + entity.getBackendId() + "/" + entity.getLxId());
        }

        public boolean needUpdateStatus(QueryEntity entity) {
            // True when no live row has the same pid and session id, meaning the query's session
            // is gone from ADB.
            return !queriesFromAdb.contains(entity.getPid() + "_" + entity.getSessionId());
        }

        public boolean readyForProcess() {
            return error == null;
        }
    }

    /**
     * Pages by offset up to the count taken at the start of update. For example, a count of 2500
     * with batch 1000 reads offsets 0, 1000 and 2000. Returns the ids of unfinished queries that
     * were sent as UNKNOWN here.
     */
    private Collection<Long> updateTransactions(int periodInSeconds, ClusterState state) {
        Set<Long> doneQueryIds = new HashSet<>();
        int offset = 0;
        while (offset < state.activeTransactionsCount) {
            Collection<TransactionIdsEntity> transactions = transactionDao.getActiveForPeriod(
                periodInSeconds,
                state.clusterId,
                batchSize,
                offset
            );

            Collection<UpdateQueryStatusRequest> queryRequests = new ArrayList<>();
            // Collected into a set, so equal requests within a page are sent once.
            Collection<UpdateTransactionStatusRequest> requests = transactions.stream()
                .filter(state::needUpdateStatus)
                .map(entity -> {
                    // Loads all queries matching the transaction's identifying fields. Both the
                    // transaction status and the end time are derived from them.
                    Collection<QueryStatusEntity> queries = queryDao.getStatusFinishAtCollection(
                        entity.getBackendId(),
                        entity.getLxId(),
                        entity.getCluster(),
                        entity.getSessionId(),
                        entity.getTmId()
                    );
                    TransactionStatus.Status status = getTransactionStatus(queries);
                    long endTime = getTransactionEndTime(queries);
                    // These side effects fill queryRequests and doneQueryIds while the outer
                    // terminal collect runs, so both are complete before the sends below. The
                    // unfinished queries are stamped with the transaction's end time.
                    queryRequests.addAll(queries.stream()
                        .filter(query -> QUERY_NOT_FINISHED_STATUSES.contains(query.getStatus()))
                        .peek(query -> doneQueryIds.add(query.getId()))
                        .map(query -> getUnknownRequest(query, endTime))
                        .collect(toUnmodifiableList())
                    );
                    return getRequest(entity, status, endTime);
                })
                .collect(toUnmodifiableSet());

            // Within each page, transaction statuses are sent before query statuses, and an empty
            // list sends nothing.
            if (!requests.isEmpty()) {
                grpcStubService.execute(stub -> stub.updateTransactionStatuses(
                    UpdateTransactionStatusesRequest.newBuilder()
                        .addAllRequests(requests)
                        .build()
                ));
            }
            if (!queryRequests.isEmpty()) {
                grpcStubService.execute(stub -> stub.updateQueryStatuses(
                    UpdateQueryStatusesRequest.newBuilder()
                        .addAllRequests(queryRequests)
                        .build()
                ));
            }
            offset += batchSize;
        }
        return doneQueryIds;
    }

    /**
     * Drops queries already handled in the transaction pass and those still live in ADB. The rest
     * are grouped by transaction identity, their transactions are fetched in one call, and each
     * query's status is derived from its transaction.
     */
    private void updateQueries(int periodInSeconds, ClusterState state, Collection<Long> doneQueryIds) {
        int offset = 0;
        while (offset < state.activeQueriesCount) {
            Collection<QueryEntity> queries = queryDao.getActiveForPeriod(
                periodInSeconds,
                state.clusterId,
                batchSize,
                offset
            );
            Map<TransactionIdsDaoDto, List<QueryEntity>> transactionMap = queries.stream()
                .filter(entity -> !doneQueryIds.contains(entity.getQueryId()))
                .filter(state::needUpdateStatus)
                .collect(groupingBy(this::getTransactionIdDto, toUnmodifiableList()));
            // When several loaded transactions map to the same identity key, the one with the
            // smallest txnId is kept. Groups with no match get a null transaction and so become
            // UNKNOWN.
            Map<TransactionIdsDaoDto, TransactionEntity> transactions = transactionDao.get(transactionMap.keySet())
                .stream()
                .collect(Collectors.toMap(this::getTransactionIdDto, identity(), BinaryOperator.minBy(Comparator.comparingLong(TransactionEntity::getTxnId))));

            Collection<UpdateQueryStatusRequest> requests = transactionMap.entrySet().stream()
                .flatMap(entry -> {
                    TransactionEntity transaction = transactions.get(entry.getKey());
                    return entry.getValue().stream()
                        .map(queryEntity -> getRequest(queryEntity, transaction));
                })
                .collect(toUnmodifiableList());
            if (!requests.isEmpty()) {
                grpcStubService.execute(stub -> stub.updateQueryStatuses(
                    UpdateQueryStatusesRequest.newBuilder()
                        .addAllRequests(requests)
                        .build()
                ));
            }
            offset += batchSize;
        }
    }

    /**
     * This overload and the TransactionEntity one build the key from the same five fields in the
     * same order, so the lookup in updateQueries can pair query groups with transactions.
     */
    private TransactionIdsDaoDto getTransactionIdDto(QueryEntity entity) {
        return new TransactionIdsDaoDto(
            entity.getTmId(),
            entity.getSessionId(),
            entity.getBackendId(),
            entity.getLxId(),
            entity.getCluster()
        );
    }

    private TransactionIdsDaoDto getTransactionIdDto(TransactionEntity entity) {
        return new TransactionIdsDaoDto(
            entity.getTmId(),
            entity.getSessionId(),
            entity.getBackendId(),
            entity.getLxId(),
            entity.getCluster()
        );
    }

    /**
     * Takes the latest non-null finishAt in epoch seconds; for finishes at 100 s and 160 s it
     * returns 160. With no finish time, including an empty collection, it uses the current time
     * from the shared clock.
     */
    private long getTransactionEndTime(Collection<QueryStatusEntity> queries) {
        return queries.stream()
            .map(QueryStatusEntity::getFinishAt)
            .filter(Objects::nonNull)
            .max(Comparator.comparingLong(Timestamp::getTime))
            .map(Timestamp::toInstant)
            .map(Instant::getEpochSecond)
            .orElseGet(() -> CommonConfiguration.SYSTEM_CLOCK.instant().getEpochSecond());
    }

    /**
     * An aborted status takes priority over any other. COMMITTED needs every status to be DONE, so
     * {DONE, RUNNING} gives UNKNOWN and {DONE, ERROR} gives ABORTED. An empty collection gives
     * COMMITTED, because allMatch is true on an empty stream.
     */
    private TransactionStatus.Status getTransactionStatus(Collection<QueryStatusEntity> queries) {
        Set<QueryStatus> statuses = queries.stream()
            .map(QueryStatusEntity::getStatus)
            .collect(toUnmodifiableSet());

        if (statuses.stream().anyMatch(QUERY_ABORTED_STATUSES::contains)) {
            return TransactionStatus.Status.ABORTED;
        } else if (statuses.stream().allMatch(QueryStatus.DONE::equals)) {
            return TransactionStatus.Status.COMMITTED;
        }
        return TransactionStatus.Status.UNKNOWN;
    }

    /**
     * The stamp is in epoch seconds, and the id comes from the record's own txnId beside the
     * composite TxnId.
     */
    private UpdateTransactionStatusRequest getRequest(TransactionIdsEntity entity, TransactionStatus.Status status, long endTime) {
        return UpdateTransactionStatusRequest.newBuilder()
            .setTxnId(TxnId.newBuilder()
                .setTmid(entity.getTmId())
                .setSessionId(entity.getSessionId())
                .setBackendId(entity.getBackendId())
                .setLxId(entity.getLxId())
                .setCluster(entity.getCluster()))
            .setId(entity.getTxnId())
            .setStatus(status)
            .setStamp(endTime)
            .build();
    }

    private UpdateQueryStatusRequest getUnknownRequest(QueryStatusEntity entity, long endTime) {
        return UpdateQueryStatusRequest.newBuilder()
            .setQueryId(entity.getId())
            .setLabel(entity.getLabel())
            .setStatus(Query.QueryStatus.Status.UNKNOWN)
            .setStamp(endTime)
            .build();
    }

    /**
     * A null transaction, or one without an end time, falls back to the current clock time for the
     * stamp. A null transaction also forces the UNKNOWN status.
     */
    private UpdateQueryStatusRequest getRequest(QueryEntity entity, TransactionEntity transactionEntity) {
        return UpdateQueryStatusRequest.newBuilder()
            .setQueryId(entity.getQueryId())
            .setLabel(entity.getQueryLabel())
            .setStatus(Optional.ofNullable(transactionEntity).map(this::getQueryStatus).orElse(Query.QueryStatus.Status.UNKNOWN))
            .setStamp(Optional.ofNullable(transactionEntity)
                .map(TransactionEntity::getEndTime)
                .map(Timestamp::toInstant)
                .map(Instant::getEpochSecond)
                .orElseGet(() -> CommonConfiguration.SYSTEM_CLOCK.instant().getEpochSecond()))
            .build();
    }

    /**
     * Any transaction status other than COMMITTED or ABORTED maps to UNKNOWN.
     */
    private Query.QueryStatus.Status getQueryStatus(TransactionEntity entity) {
        Query.QueryStatus.Status status;
        switch (entity.getStatus()) {
            case COMMITTED:
                status = Query.QueryStatus.Status.ENDED;
                break;
            case ABORTED:
                status = Query.QueryStatus.Status.CANCELLED;
                break;
            default:
                status = Query.QueryStatus.Status.UNKNOWN;
                break;
        }
        return status;
    }

    /**
     * All unclosed wait events go out as ENDED in a single request with no paging, and nothing is
     * sent when there are none.
     */
    private void syncUnclosedWaitEventsWithTransactions() {
        Collection<WaitEventEntity> unclosedWaitEvents = waitEventDao.getUnclosed();
        if (unclosedWaitEvents.isEmpty()) {
            log.debug("No unclosed active wait events found");
            return;
        }

        List<UpdateWaitEventRequest> requests = unclosedWaitEvents.stream()
                .map(this::toUpdateWaitEventRequest)
                .toList();

        grpcStubService.execute(stub -> stub.updateWaitEvents(
                UpdateWaitEventsRequest.newBuilder().addAllRequests(requests).build()
        ));
    }

    /**
     * Expects each unclosed event to already carry an end time, since it is converted to epoch
     * seconds without a null check.
     */
    private UpdateWaitEventRequest toUpdateWaitEventRequest(WaitEventEntity waitEventEntity) {
        return UpdateWaitEventRequest.newBuilder()
                .setStatus(UpdateWaitEventRequest.Status.ENDED)
                .setPid(waitEventEntity.getPid())
                .setSessionId(waitEventEntity.getSessionId())
                .setCcnt(waitEventEntity.getCcnt())
                .setSegId(waitEventEntity.getSegId())
                .setCluster(waitEventEntity.getCluster())
                .setEventType(waitEventEntity.getEventType())
                .setEvent(waitEventEntity.getEvent())
                .setEndTime(TimeStamp.newBuilder().setSec(waitEventEntity.getEndTime().toInstant().getEpochSecond()).build())
                .build();
    }
}
