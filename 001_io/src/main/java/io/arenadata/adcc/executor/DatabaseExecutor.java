/*
 * Writes one collected batch of monitoring records to the database and hands records that fail but
 * can still be retried back to the metric queue. execute first runs a fixed series of steps on the
 * calling thread, including the query and transaction inserts whose generated keys fill the
 * query-id and transaction-id caches. It then submits twelve further writes to a fixed thread pool
 * and waits on them. Most writes copy a cached query id into each record, group the records by
 * query type, and pass through one executeUpdate that splits the results into success and
 * retryable lists and adds to a shared success counter. Segment spill records wait in a cache
 * until a query update reports their query finished. Relation statistics are collapsed per equal
 * record and written as a create or an update, chosen by a per-record day cache.
 */
package io.arenadata.adcc.executor;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.common.util.TransactionUtil;
import io.arenadata.adcc.component.MetricQueue;
import io.arenadata.adcc.dto.BatchRecordsDto;
import io.arenadata.adcc.dto.DatabaseResultDto;
import io.arenadata.adcc.dto.record.AbstractBatchRecord;
import io.arenadata.adcc.dto.record.AbstractCacheBatchRecord;
import io.arenadata.adcc.dto.record.BatchRecord;
import io.arenadata.adcc.dto.record.BatchRecordWithSetter;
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
import io.arenadata.adcc.service.DatabaseService;
import io.arenadata.adcc.service.PostgresMultiInsertQueryType;
import io.arenadata.adcc.service.PostgresQueryType;
import io.arenadata.adcc.service.QueryTextTrimmer;
import io.arenadata.adcc.service.QueryType;
import io.arenadata.adcc.service.SimpleQueryType;
import io.arenadata.adcc.utils.Utils;
import io.micrometer.core.instrument.util.NamedThreadFactory;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.cache2k.Cache;
import org.cache2k.CacheEntry;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * One instance serves every call to execute, so the pool, the caches and the success counter
 * persist across calls, and a batch can use ids cached by earlier batches.
 */
@Slf4j
@Service
public class DatabaseExecutor implements Executor<BatchRecordsDto> {

    /**
     * A successful update of one of these query types gives the query's cached id an expiry.
     * Membership is checked by equality on the record's query type, so updates of any other type
     * leave the entry's expiry unchanged.
     */
    private static final List<PostgresQueryType> QUERY_UPDATE_FINISH_TYPES = Arrays.asList(
            PostgresQueryType.QUERY_UPDATE_FINISH_AT,
            PostgresQueryType.QUERY_UPDATE_RUN_FINISH_AT,
            PostgresQueryType.QUERY_UPDATE_FINISH_AT_ID,
            PostgresQueryType.QUERY_UPDATE_RUN_FINISH_AT_ID
    );
    /**
     * Positions in a transaction create record's args array that getTransactionLabel reads. They
     * have to match the order in which that record builds its args, or the id is cached under a
     * label built from the wrong values.
     */
    private static final int TRANSACTION_TM_ID_INDEX = 8;
    private static final int TRANSACTION_SESSION_ID_INDEX = 9;
    private static final int TRANSACTION_BACKEND_ID_INDEX = 0;
    private static final int TRANSACTION_LX_ID_INDEX = 1;
    private static final int TRANSACTION_CLUSTER_INDEX = 10;
    /**
     * Position of the query label in a query create record's args. Its string form is the key
     * under which the generated id is cached.
     */
    private static final int QUERY_LABEL_INDEX = 0;

    /**
     * A random number chosen once per class load, so each running process writes its own value
     * into every relation statistic row it creates or updates.
     */
    private static final int BACKEND_SERVER = UUID.randomUUID().hashCode();

    private final MetricQueue metricQueue;
    private final DatabaseService databaseService;
    /**
     * Maps a query label to its database id. It is filled from generated keys on insert and read
     * later to set query primary keys on other records.
     */
    private final Cache<String, Long> queryIdCache;
    /**
     * Maps a transaction label to its database id. It is filled on transaction insert and read by
     * transactionUpdateExecute.
     */
    private final Cache<String, Long> transactionIdCache;
    /**
     * Milliseconds added to the current time to set when a finished query's cached id expires.
     */
    private final long expireTimeAfterFinish;
    private final QueryTextTrimmer queryTextTrimmer;
    private final BiConsumer<Object[], Map<String, Object>> queryIdCacheConsumer;
    private final BiConsumer<Object[], Map<String, Object>> transactionIdCacheConsumer;
    private final DatabaseService systemMetricDatabaseService;
    /**
     * Counts rows confirmed written during the current execute call. It is atomic because pool
     * threads add to it concurrently.
     */
    private final AtomicInteger successCount;
    private final ExecutorService executorService;
    /**
     * Maps a relation statistic record to the day of month on which it was last written, which
     * decides between insert and update.
     */
    private final Cache<RelationStatisticBatchRecord, Integer> statisticCache;
    /**
     * Holds segment spill records keyed by query label plus segment id until their query finishes.
     * A newer record for the same key replaces the older one.
     */
    private final Cache<String, QuerySegmentSpillBatchRecord> querySegmentSpillCache;

    public DatabaseExecutor(
            @Lazy final MetricQueue metricDlq,
            final DatabaseService databaseService,
            @Value("${adcc.queue.cache-expire-time-after-finish}") final long expireTimeAfterFinish,
            @Value("${adcc.queue.thread-pool-size:2}") final int threadPoolSize,
            QueryTextTrimmer queryTextTrimmer,
            @Qualifier("queryIdCache") final Cache<String, Long> queryIdCache,
            @Qualifier("transactionIdCache") final Cache<String, Long> transactionIdCache,
            @Qualifier("systemMetricDatabaseService") final DatabaseService systemMetricDatabaseService,
            final Cache<RelationStatisticBatchRecord, Integer> statisticCache,
            final Cache<String, QuerySegmentSpillBatchRecord> querySegmentSpillCache) {
        // metricDlq is injected as a lazy proxy, so the queue bean is resolved on first use. It
        // receives the records that failed and may still be retried.
        this.metricQueue = metricDlq;
        this.databaseService = databaseService;
        this.queryIdCache = queryIdCache;
        this.transactionIdCache = transactionIdCache;
        this.expireTimeAfterFinish = expireTimeAfterFinish;
        this.queryTextTrimmer = queryTextTrimmer;
        // putIfAbsent keeps the first id stored for a label, so a later insert with the same label
        // does not replace it. The id is read from the generated key named id.
        this.queryIdCacheConsumer = (args, keys) -> queryIdCache.putIfAbsent(args[QUERY_LABEL_INDEX].toString(),
                (Long) keys.get("id"));
        this.transactionIdCacheConsumer =
                (args, keys) -> transactionIdCache.putIfAbsent(getTransactionLabel(args), (Long) keys.get("id"));
        this.systemMetricDatabaseService = systemMetricDatabaseService;
        this.successCount = new AtomicInteger(0);
        this.statisticCache = statisticCache;
        this.querySegmentSpillCache = querySegmentSpillCache;
        // The fixed pool is used only for the parallel phase of execute. Its size comes from
        // adcc.queue.thread-pool-size and is 2 when that property is unset.
        executorService = Executors.newFixedThreadPool(threadPoolSize, new NamedThreadFactory("db-executor"));
    }

    @Override
    public void execute(final BatchRecordsDto batchRecordsDto) {
        // Resets the counter so it reflects only this batch.
        successCount.set(0);

        // System metrics go to their own database service and are written before anything else.
        systemMetricCreateExecute(batchRecordsDto.getSystemMetricBatchRecords());

        // Query creates must run first because their generated ids fill queryIdCache. The query
        // update, node and spill steps read that cache to set query primary keys.
        queryCreateExecute(batchRecordsDto.getQueryCreateBatchRecords());
        queryUpdateExecute(batchRecordsDto.getQueryUpdateBatchRecords());
        // Transaction creates must finish before the parallel transactionUpdateExecute, which
        // looks up the ids these inserts cache.
        transactionCreateExecute(batchRecordsDto.getTransactionCreateBatchRecords());
        nodeCreateExecute(batchRecordsDto.getNodeCreateBatchRecords());
        // This batch's spill records enter the cache before the parallel step that writes spills
        // of finished queries, so a query that finishes in this same batch still has its spills
        // written.
        updateQuerySegmentSpillCache(batchRecordsDto.getQuerySegmentSpillBatchRecords());
        waitEventCreateExecute(batchRecordsDto.getWaitEventBatchRecords());
        // All tasks are submitted first and then awaited in list order. The first failure is
        // rethrown as a RuntimeException without waiting for the later tasks, which keep running
        // on the pool.
        Stream.<Runnable>of(
                        () -> nodeMetricCreateExecute(batchRecordsDto.getNodeMetricCreateBatchRecords()),
                        () -> nodeUpdateExecute(batchRecordsDto.getNodeUpdateBatchRecords()),
                        () -> queryUpdatePlannerExecute(batchRecordsDto.getQueryUpdatePlannerBatchRecords()),
                        () -> queryErrorCreateExecute(batchRecordsDto.getQueryErrorCreateBatchRecords()),
                        () -> queryUpdateResourceGroupExecute(batchRecordsDto.getQueryUpdateResourceGroupBatchRecords()),
                        () -> transactionUpdateExecute(batchRecordsDto.getTransactionUpdateBatchRecords()),
                        () -> updateClusterSpills(batchRecordsDto.getQueryClusterSpillBatchRecords()),
                        () -> updateSegmentSpillsOnQueryFinish(batchRecordsDto.getQueryUpdateBatchRecords()),
                        () -> executeRelationStatistic(batchRecordsDto.getRelationStatisticBatchRecords()),
                        () -> executeQueryGroup(batchRecordsDto.getQueryGroupBatchRecords()),
                        () -> executeGroupPlanNode(batchRecordsDto.getGroupPlanNodeBatchRecords()),
                        () -> executeShortQueryGroupStatistic(batchRecordsDto.getShortQueryGroupStatisticBatchRecords())
                ).map(executorService::submit).toList()
                .forEach(it -> {
                    try {
                        it.get();
                    } catch (InterruptedException | ExecutionException e) {
                        throw new RuntimeException(e);
                    }
                });
    }

    /**
     * Every record uses the resource group update query. Records reported as unwritten that may
     * still retry go back to the queue one at a time.
     */
    private void queryUpdateResourceGroupExecute(final Collection<QueryUpdateResourceGroupBatchRecord> records) {
        if (!records.isEmpty()) {
            executeUpdate(PostgresQueryType.QUERY_UPDATE_RESOURCE_GROUP, records)
                    .getRetryableRecords()
                    .forEach(metricQueue::queryUpdateResourceGroup);
        }
    }

    /**
     * A multi-insert that returns generated keys. Records are sorted by the transaction
     * comparator, and each new id is cached under the label built from that record's args.
     */
    private void transactionCreateExecute(final Collection<TransactionCreateBatchRecord> records) {
        if (!records.isEmpty()) {
            executeUpdate(
                    PostgresMultiInsertQueryType.TRANSACTION_CREATE,
                    records, Utils.getTransactionComparator(),
                    transactionIdCacheConsumer)
                    .getRetryableRecords()
                    .forEach(metricQueue::transactionCreate);
        }
    }

    private void transactionUpdateExecute(final Collection<TransactionUpdateBatchRecord> records) {
        if (!records.isEmpty()) {
            // The lookup key is the string form of the record's transaction id dto. On a miss the
            // setter is not called, so the record keeps whatever id it already had. Records are
            // then grouped by query type, and each type runs as its own batch.
            records.stream()
                    .map(batchRecord -> {
                        Optional.ofNullable(transactionIdCache.get(batchRecord.getTransactionIdDto().toString()))
                                .ifPresent(batchRecord::setIdPK);

                        return batchRecord;
                    })
                    .collect(Collectors.groupingBy(TransactionUpdateBatchRecord::getQueryType))
                    .forEach((queryType, batchRecords) ->
                            executeUpdate(queryType, batchRecords)
                                    .getRetryableRecords()
                                    .forEach(metricQueue::transactionUpdate)
                    );
        }
    }

    private void queryCreateExecute(final Collection<QueryCreateBatchRecord> records) {
        if (!records.isEmpty()) {
            // Query text is trimmed before insert. Records are then grouped by query type, and
            // each group runs as one multi-insert sorted by the record comparator. Retryable
            // records whose label is already in queryIdCache, from this call or an earlier one,
            // are dropped rather than queued.
            records.stream()
                    .map(queryTextTrimmer::trim)
                    .collect(Collectors.groupingBy(QueryCreateBatchRecord::getQueryType, Collectors.toList()))
                    .forEach((queryType, queryCreateBatchRecords) -> executeUpdate(
                            queryType,
                            queryCreateBatchRecords,
                            Utils.getRecordComparator(),
                            queryIdCacheConsumer)
                            .getRetryableRecords()
                            .stream()
                            .filter(batchRecord -> !queryIdCache.containsKey(batchRecord.getQueryLabel()))
                            .forEach(metricQueue::queryCreate)
                    );
        }
    }

    private void nodeCreateExecute(final Collection<NodeCreateBatchRecord> records) {
        if (!records.isEmpty()) {
            // Failed node creates that may retry go back to the queue as one collection, not one
            // record at a time.
            final Collection<NodeCreateBatchRecord> retryableRecords = executeUpdateWithCache(records).getRetryableRecords();
            if (!retryableRecords.isEmpty()) {
                metricQueue.nodeCreate(retryableRecords);
            }
        }
    }

    private void nodeUpdateExecute(final Collection<NodeUpdateBatchRecord> records) {
        if (!records.isEmpty()) {
            // Node updates get their query ids from the cache and run per query type. Failed
            // records that may retry are queued one at a time.
            executeUpdateWithCache(records, metricQueue::nodeUpdate);
        }
    }

    private void nodeMetricCreateExecute(final Collection<NodeMetricCreateBatchRecord> records) {
        if (!records.isEmpty()) {
            // Follows the same cached-id path as node updates, with the node metric queue method.
            executeUpdateWithCache(records, metricQueue::nodeMetricCreate);
        }
    }

    /**
     * Only successful records of a finish type whose label is still cached get an expiry of now
     * plus expireTimeAfterFinish. For example, with 60000 a finished query's id leaves the cache
     * one minute after this call. Retryable records get no expiry change until a later attempt
     * succeeds.
     */
    private void queryUpdateExecute(final Collection<QueryUpdateBatchRecord> records) {
        if (!records.isEmpty()) {
            // Takes the cached-id path, so each record gets its query primary key before the
            // per-type, sorted update.
            final DatabaseResultDto<QueryUpdateBatchRecord> databaseResultDto = executeUpdateWithCache(records);
            final Collection<QueryUpdateBatchRecord> retryableRecords = databaseResultDto.getRetryableRecords();
            // The debug line names only the class of the first retryable record.
            if (retryableRecords.size() > 0) {
                log.debug("Success records: {} -  Retryable records: {} - {}",
                        databaseResultDto.getSuccessRecords().size(),
                        retryableRecords.size(),
                        retryableRecords.iterator().next().getClass().getSimpleName());
                retryableRecords.forEach(metricQueue::queryUpdate);
            }

            // Finished queries keep their cached id only for a limited time
            queryIdCache.invokeAll(databaseResultDto.getSuccessRecords()
                    .stream()
                    .filter(batchRecord -> QUERY_UPDATE_FINISH_TYPES.contains(batchRecord.getQueryType())
                            && queryIdCache.containsKey(batchRecord.getQueryLabel()))
                    .map(AbstractBatchRecord::getQueryLabel)
                    .collect(Collectors.toList()),
                    e -> e.setExpiryTime(System.currentTimeMillis() + expireTimeAfterFinish));
        }
    }

    private void queryUpdatePlannerExecute(final Collection<QueryUpdatePlannerBatchRecord> records) {
        if (!records.isEmpty()) {
            // Planner updates use the cached-id path and queue their retryable failures one at a
            // time.
            executeUpdateWithCache(records, metricQueue::queryUpdatePlanner);
        }
    }

    private void queryErrorCreateExecute(final Collection<QueryErrorCreateBatchRecord> records) {
        if (!records.isEmpty()) {
            // Query errors are written through the cached-id path, so each one carries the query's
            // primary key when it is cached.
            executeUpdateWithCache(records, metricQueue::queryErrorCreate);
        }
    }

    /**
     * Every record runs with the first record's query type, so the collection must hold a single
     * type. The records go to the system metric database service.
     */
    private void systemMetricCreateExecute(final Collection<BatchRecord> records) {
        if (!records.isEmpty()) {
            executeUpdate(systemMetricDatabaseService, records.iterator().next().getQueryType(), records)
                    .getRetryableRecords()
                    .forEach(metricQueue::addSystemMetric);
        }
    }

    /**
     * There is no empty check here, but an empty collection groups into an empty map and issues no
     * query. Each record gets its query primary key when its label is cached.
     */
    private void updateClusterSpills(final Collection<QueryClusterSpillBatchRecord> batchRecords) {
        batchRecords.stream()
                .map(batchRecord -> {
                    Optional.ofNullable(queryIdCache.get(batchRecord.getQueryLabel()))
                            .ifPresent(batchRecord::setQueryIdPK);
                    return batchRecord;
                })
                .collect(Collectors.groupingBy(BatchRecord::getQueryType, Collectors.toList()))
                .forEach((type, records) ->
                        executeUpdate(type, records).getRetryableRecords().forEach(metricQueue::addQueryClusterSpills)
                );
    }

    private void updateQuerySegmentSpillCache(
            Collection<QuerySegmentSpillBatchRecord> querySegmentSpillBatchRecords) {

        // put overwrites, so the cache holds the latest spill record for each query label and
        // segment.
        querySegmentSpillBatchRecords.forEach(record -> querySegmentSpillCache.put(record.getQueryLabelSegId(), record));
    }

    private void waitEventCreateExecute(Collection<WaitEventBatchRecord> records) {
        if (!records.isEmpty()) {
            // Wait events run as one batch of a single query type. Retryable failures go back to
            // the queue as one collection.
            Collection<WaitEventBatchRecord> retryableRecords = executeUpdate(
                    PostgresQueryType.WAIT_EVENT_CREATE,
                    records
            ).getRetryableRecords();
            if (!retryableRecords.isEmpty()) {
                metricQueue.addWaitEvents(retryableRecords);
            }
        }
    }

    private void updateSegmentSpillsOnQueryFinish(
            final Collection<QueryUpdateBatchRecord> queryUpdateBatchRecords) {
        // Collects the labels of queries that this batch reports with a status contained in
        // QueryStatus.FINISHED.
        final Set<String> finishedQueryLabels = queryUpdateBatchRecords
                .stream()
                .filter(queryUpdateBatchRecord -> QueryStatus.FINISHED.contains(queryUpdateBatchRecord.getStatus()))
                .map(QueryUpdateBatchRecord::getQueryLabel)
                .collect(Collectors.toSet());

        // Scans every cached spill record, not only this batch's, so spills cached by earlier
        // calls are written once their query finishes. peek sets the query primary key, and toList
        // forces that to run.
        final List<QuerySegmentSpillBatchRecord> recordsToPersist = querySegmentSpillCache.entries()
                .stream()
                .map(CacheEntry::getValue)
                .filter(record -> finishedQueryLabels.contains(record.getQueryLabel()))
                .peek(record -> Optional.ofNullable(queryIdCache.get(record.getQueryLabel()))
                        .ifPresent(record::setQueryIdPK))
                .toList();

        // Each record is removed from the cache before it is written. A failure that cannot retry
        // is therefore no longer kept, and a retryable one goes to the queue instead of back into
        // the cache.
        recordsToPersist
                .stream()
                .peek(record -> querySegmentSpillCache.remove(record.getQueryLabelSegId()))
                .collect(Collectors.groupingBy(BatchRecord::getQueryType, Collectors.toList()))
                .forEach((type, records) ->
                        executeUpdate(type, records).getRetryableRecords().forEach(metricQueue::addQuerySegmentSpills)
                );
    }

    /**
     * Runs the cached-id path, then logs at debug level and hands each retryable record to the
     * given queue method.
     */
    private <T extends AbstractCacheBatchRecord> void executeUpdateWithCache(
            final Collection<T> batchRecords,
            final Consumer<T> consumer
    ) {
        DatabaseResultDto<T> resultDto = executeUpdateWithCache(batchRecords);

        Collection<T> retryableRecords = resultDto.getRetryableRecords();

        if (retryableRecords.size() > 0) {
            log.debug(
                    "Success records: {} -  Retryable records: {} - {}",
                    resultDto.getSuccessRecords().size(),
                    retryableRecords.size(),
                    retryableRecords.iterator().next().getClass().getSimpleName()
            );
            retryableRecords.forEach(consumer);
        }
    }

    /**
     * Merges the results of every query-type group into one success list and one retryable list,
     * so a caller sees a single result for mixed types.
     */
    private <T extends AbstractCacheBatchRecord> DatabaseResultDto<T> executeUpdateWithCache(final Collection<T> batchRecords) {
        final List<T> successRecords = new LinkedList<>();
        final List<T> retryableRecords = new LinkedList<>();

        processCacheBatchRecord(batchRecords)
                .forEach((queryType, records) -> {
                    DatabaseResultDto<T> databaseResultDto = executeSortUpdate(queryType, records);

                    successRecords.addAll(databaseResultDto.getSuccessRecords());
                    retryableRecords.addAll(databaseResultDto.getRetryableRecords());
                });

        return new DatabaseResultDto<>(successRecords, retryableRecords);
    }

    /**
     * Sets queryIdPK on each record whose label has a cached id and groups all records by query
     * type. Records without a cached id are grouped unchanged.
     */
    private <T extends AbstractCacheBatchRecord> Map<QueryType, List<T>> processCacheBatchRecord(
            final Collection<T> batchRecords) {
        return batchRecords
                .stream().map(
                        batchRecord -> {
                            Optional.ofNullable(queryIdCache.get(batchRecord.getQueryLabel()))
                                    .ifPresent(batchRecord::setQueryIdPK);

                            return batchRecord;
                        }
                )
                .collect(Collectors.groupingBy(BatchRecord::getQueryType, Collectors.toList()));
    }

    /**
     * Orders the records with the shared record comparator, so rows reach the database in
     * comparator order rather than arrival order.
     */
    private <T extends AbstractBatchRecord> DatabaseResultDto<T> executeSortUpdate(
            final QueryType queryType,
            final Collection<T> batchRecords) {
        return executeUpdate(queryType, batchRecords.stream()
                .sorted(Utils.getRecordComparator())
                .toList());
    }

    /**
     * Uses the main database service. The other overload lets the system metric paths pass their
     * own service.
     */
    private <T extends BatchRecord> DatabaseResultDto<T> executeUpdate(
            final QueryType queryType,
            final Collection<T> batchRecords
    ) {
        return executeUpdate(databaseService, queryType, batchRecords);
    }

    private <T extends BatchRecord> DatabaseResultDto<T> executeUpdate(
            final DatabaseService databaseService,
            final QueryType queryType,
            final Collection<T> batchRecords
    ) {
        final List<T> successRecords = new LinkedList<>();
        final List<T> retryableRecords = new LinkedList<>();

        // A SimpleQueryType supplies its SQL and parameter types and binds each record's args. Any
        // other query type binds through records that set their own statement parameters.
        final int[] results = queryType instanceof SimpleQueryType simpleQueryType
                ? executeUpdateByArgs(databaseService, simpleQueryType, batchRecords)
                : executeUpdateWithSetter(databaseService, queryType.getQuery(), batchRecords);

        // When the per-row counts add up to the record count, every record is treated as written.
        // Otherwise each count is matched to the record at the same position. For counts [1, 0, 1]
        // on three records the sum is 2, so the second record becomes retryable if canRetry allows
        // and is dropped otherwise, and 2 is added to successCount.
        if (IntStream.of(results).sum() != batchRecords.size()) {
            int i = 0;
            int sc = 0;

            for (T batchRecord : batchRecords) {
                if (results[i++] <= 0) {
                    if (batchRecord.canRetry()) {
                        retryableRecords.add(batchRecord);
                    }
                } else {
                    ++sc;
                    successRecords.add(batchRecord);
                }
            }

            successCount.addAndGet(sc);
        } else {
            successRecords.addAll(batchRecords);
            successCount.addAndGet(batchRecords.size());
        }

        return new DatabaseResultDto<>(successRecords, retryableRecords);
    }

    private <T extends BatchRecord> int[] executeUpdateByArgs(
            final DatabaseService databaseService,
            final SimpleQueryType queryType,
            final Collection<T> batchRecords) {
        // Builds one args array per record, in collection order, bound with the query type's SQL
        // types.
        List<Object[]> objects = batchRecords.stream()
                .map(BatchRecord::getArgs)
                .toList();

        return databaseService.updateBatch(queryType.getQuery(), objects, queryType.getTypes());
    }

    private <T extends BatchRecord> int[] executeUpdateWithSetter(
            final DatabaseService databaseService,
            final String query,
            final Collection<T> batchRecords) {
        // Passes only records that implement BatchRecordWithSetter; each of them sets its own
        // statement parameters.
        List<BatchRecordWithSetter> objects = batchRecords.stream()
                .filter(BatchRecordWithSetter.class::isInstance)
                .map(it -> (BatchRecordWithSetter) it)
                .toList();

        return databaseService.updateBatch(query, objects);
    }

    /**
     * Inserts all records in one call and pairs the returned generated keys with the args by
     * position.
     */
    private <T extends BatchRecord> DatabaseResultDto<T> executeUpdate(
            final PostgresMultiInsertQueryType queryType,
            final Collection<T> batchRecords,
            final Comparator<? super T> comparator,
            final BiConsumer<Object[], Map<String, Object>> cacheConsumer) {
        final List<T> successRecords = new LinkedList<>();
        final List<T> retryableRecords = new LinkedList<>();
        // Sorting happens once, and the same sorted list drives both the insert and the key
        // pairing, so key i belongs to args i.
        final List<Object[]> sortedArgs = batchRecords.stream()
                .sorted(comparator)
                .map(BatchRecord::getArgs)
                .collect(Collectors.toList());

        final List<Map<String, Object>> generatedKeys = databaseService.update(queryType, sortedArgs);

        // The outcome is all or nothing. If the key count differs from the row count, no id is
        // cached and every record that can retry is marked retryable. For example, with 5 records
        // and 4 keys, none is cached.
        if (generatedKeys.size() == sortedArgs.size()) {
            int ind = 0;
            for (Object[] args : sortedArgs) {
                cacheConsumer.accept(args, generatedKeys.get(ind++));
            }

            successCount.addAndGet(batchRecords.size());
            successRecords.addAll(batchRecords);
        } else {
            retryableRecords.addAll(batchRecords.stream().filter(BatchRecord::canRetry).toList());
        }

        return new DatabaseResultDto<>(successRecords, retryableRecords);
    }

    /**
     * Builds the transaction label from five Integer values in a transaction create record's args.
     * A value of another type at those positions throws ClassCastException.
     */
    private String getTransactionLabel(final Object[] args) {
        return TransactionUtil.getLabel(
                (Integer) args[TRANSACTION_TM_ID_INDEX],
                (Integer) args[TRANSACTION_SESSION_ID_INDEX],
                (Integer) args[TRANSACTION_BACKEND_ID_INDEX],
                (Integer) args[TRANSACTION_LX_ID_INDEX],
                (Integer) args[TRANSACTION_CLUSTER_INDEX]
        );
    }

    /**
     * Equal records are collapsed and counted, so three equal records become one row with count 3.
     * One timestamp read from the system clock is shared by every row in the call, and its date
     * part also goes in a separate column.
     */
    private void executeRelationStatistic(Collection<RelationStatisticBatchRecord> records) {
        final List<Object[]> createArgs = new ArrayList<>();
        final List<Object[]> updateArgs = new ArrayList<>();
        LocalDateTime date = LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK);

        records.stream()
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()))
                .forEach((dto, count) -> {
                    final Object[] args = new Object[]{
                            count,
                            Timestamp.valueOf(date),
                            Date.valueOf(date.toLocalDate()),
                            BACKEND_SERVER,
                            dto.getCluster(),
                            dto.getDatabase(),
                            dto.getSchema(),
                            dto.getRelation(),
                            dto.getUsername()
                    };

                    // A record already written today is updated; otherwise a new row is created.
                    if (isUpdateStatistic(dto, date)) {
                        updateArgs.add(args);
                    } else {
                        createArgs.add(args);
                    }
                });

        // The update counts from these batches are not inspected, and no relation statistic goes
        // back to the metric queue.
        if (!createArgs.isEmpty()) {
            databaseService.updateBatch(
                    PostgresQueryType.RELATION_STATISTIC_CREATE.getQuery(),
                    createArgs,
                    PostgresQueryType.RELATION_STATISTIC_CREATE.getTypes()
            );
        }

        if (!updateArgs.isEmpty()) {
            // Update rows reuse the create row's args layout and are bound with the create query's
            // parameter types.
            databaseService.updateBatch(
                    PostgresQueryType.RELATION_STATISTIC_UPDATE.getQuery(),
                    updateArgs,
                    PostgresQueryType.RELATION_STATISTIC_CREATE.getTypes()
            );
        }
    }

    /**
     * Every record uses the query group create query, and retryable failures are queued one at a
     * time.
     */
    private void executeQueryGroup(Collection<QueryGroupBatchRecord> batchRecords) {
        if (!batchRecords.isEmpty()) {
            executeUpdate(PostgresQueryType.QUERY_GROUP_CREATE, batchRecords)
                    .getRetryableRecords()
                    .forEach(metricQueue::addQueryGroup);
        }
    }

    /**
     * Every record uses the group plan node create query, and retryable failures are queued one at
     * a time.
     */
    private void executeGroupPlanNode(Collection<GroupPlanNodeBatchRecord> batchRecords) {
        if (!batchRecords.isEmpty()) {
            executeUpdate(PostgresQueryType.GROUP_PLAN_NODE_CREATE, batchRecords)
                    .getRetryableRecords()
                    .forEach(metricQueue::addGroupPlanNode);
        }
    }

    private void executeShortQueryGroupStatistic(
            Collection<ShortQueryGroupStatisticBatchRecord> batchRecords) {
        // Follows the same single-type rule as system metrics: the first record's type applies to
        // all records, through the system metric service.
        if (!batchRecords.isEmpty()) {
            executeUpdate(systemMetricDatabaseService, batchRecords.iterator().next().getQueryType(), batchRecords)
                    .getRetryableRecords()
                    .forEach(metricQueue::addShortQueryGroupStatistic);
        }
    }

    // True if the record was already stored on the current day of month; otherwise remembers today for it
    private boolean isUpdateStatistic(final RelationStatisticBatchRecord dto, final LocalDateTime dateTime) {
        // If the cached day equals today, the filter keeps it and the result is true. If it
        // differs, the entry is removed and the Optional becomes empty, so orElseGet stores today
        // and returns false. For a stored 14 on day 15, that means remove, store 15, create. A
        // missing entry takes the same orElseGet path.
        return Optional.ofNullable(statisticCache.get(dto))
                .filter(day -> {
                    if (dateTime.getDayOfMonth() == day) {
                        return true;
                    } else {
                        statisticCache.remove(dto);
                        return false;
                    }
                })
                .map(val -> true)
                .orElseGet(() -> {
                    statisticCache.put(dto, dateTime.getDayOfMonth());
                    return false;
                });
    }
}
