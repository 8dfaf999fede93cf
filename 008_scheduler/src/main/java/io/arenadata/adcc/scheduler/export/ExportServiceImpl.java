/*
 * Runs one export per storage version. Export-enabled clusters are split by version, and each
 * group resumes from its own previous state. makeExport turns each data kind into a Runnable that
 * fills a field of a shared ExportResultDto. All Runnables run together on the injected
 * ExecutorService, and a failure becomes an error string instead of stopping the others.
 * Incremental kinds go through ExporterServiceRunner with fetch, write and cursor steps. Most
 * cursor helpers take the newest timestamp, then the highest ID among rows sharing it.
 */
package io.arenadata.adcc.scheduler.export;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.metricdb.sessions.ExportState;
import io.arenadata.adcc.metricdb.sessions.SessionDao;
import io.arenadata.adcc.metricdb.sessions.SessionEntity;
import io.arenadata.adcc.querydb.query.QueryDao;
import io.arenadata.adcc.querydb.query.export.ExportQueryDto;
import io.arenadata.adcc.querydb.query.export.ExportQueryEntity;
import io.arenadata.adcc.querydb.transaction.TransactionDao;
import io.arenadata.adcc.querydb.transaction.export.ExportTransactionDto;
import io.arenadata.adcc.querydb.transaction.export.ExportTransactionEntity;
import io.arenadata.adcc.querydb.util.DaoUtils;
import io.arenadata.adcc.scheduler.dao.AuditAuthAdbDao;
import io.arenadata.adcc.scheduler.dao.AuditAuthDao;
import io.arenadata.adcc.scheduler.dao.AuditOperationDao;
import io.arenadata.adcc.scheduler.dao.ClusterDao;
import io.arenadata.adcc.scheduler.dao.RelationStatisticDao;
import io.arenadata.adcc.scheduler.dao.dto.ClusterDto;
import io.arenadata.adcc.scheduler.dao.entity.RelationStatisticEntity;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportAuditAuthEntity;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportAuditOperationEntity;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportRelationStatisticEntity;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportRelationStatisticKey;
import io.arenadata.adcc.scheduler.export.targets.ExportTargetDao;
import io.arenadata.adcc.scheduler.export.targets.ExportTargetDaoProvider;
import io.arenadata.adcc.scheduler.export.targets.ExportTargetParameters;
import io.arenadata.adcc.scheduler.export.tasks.ExportTaskFactory;
import io.arenadata.adcc.scheduler.export.tasks.ExportTaskParameters;
import io.arenadata.adcc.scheduler.job.jobdata.ExportDtoResolver;
import io.arenadata.adcc.scheduler.service.dto.export.ExportAuditAuthResultDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportBaseDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportQueryResultDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportRelationStatisticDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResultDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResultWrapper;
import io.arenadata.adcc.scheduler.service.dto.export.ExportSessionDto;
import io.arenadata.common.StorageVersion;
import io.arenadata.common.StorageVersionProvider;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class ExportServiceImpl implements ExportService {

    private final ClusterDao clusterDao;
    private final QueryDao queryDao;
    private final TransactionDao transactionDao;
    private final ExportTargetDaoProvider exportTargetDaoProvider;
    private final AuditAuthDao auditAuthDao;
    private final AuditAuthAdbDao auditAuthAdbDao;
    private final AuditOperationDao auditOperationDao;
    private final SessionDao sessionDao;
    private final RelationStatisticDao relationStatisticDao;
    private final ExporterServiceRunner exporterServiceRunner;
    /**
     * Shared pool on which all tasks of one version group run concurrently.
     */
    private final ExecutorService executorService;
    /**
     * All ExportTaskFactory beans; makeExport keeps only those that declare the current storage
     * version.
     */
    private final Collection<ExportTaskFactory> exportTaskFactories;
    private final StorageVersionProvider storageVersionProvider;

    @Override
    public Collection<ExportResultWrapper> export(ExportDtoResolver exportDtoResolver,
                                                  ExportTaskParameters taskParameters,
                                                  ExportTargetParameters targetParameters) {
        // Keys are cluster IDs and values the database names to export for each; only these
        // clusters take part in the cluster-bound exports.
        Map<Integer, Collection<String>> clusterDatabases = clusterDao.getExportEnabledClusterDatabases();

        // Clusters on different storage versions are exported separately, because task factories
        // and previous state are chosen per version.
        Map<StorageVersion, Set<Integer>> clustersByVersion = storageVersionProvider.splitByVersions(clusterDatabases.keySet());

        return clustersByVersion.entrySet()
                .stream()
                .map(entry -> {
                    // Previous state is resolved per version, so each group continues from its own
                    // cursors.
                    ExportDto previousState = exportDtoResolver.resolve(entry.getKey());
                    // The group's map is cut from the full map; for example, clusters {1:[db1],
                    // 2:[db2]} with version group {2} give {2:[db2]}.
                    return makeExport(previousState, taskParameters, targetParameters, entry.getKey(),
                            entry.getValue().stream().collect(Collectors.toMap(Function.identity(), clusterDatabases::get)));
                })
                .toList();
    }

    /**
     * Builds all tasks for one version group, runs them in parallel and waits for every one of
     * them. The built-in tasks each set a different field of result, and factory tasks receive the
     * same previous state and result.
     */
    private ExportResultWrapper makeExport(ExportDto previousState,
                                           ExportTaskParameters taskParameters,
                                           ExportTargetParameters targetParameters,
                                           StorageVersion storageVersion,
                                           Map<Integer, Collection<String>> clusterMap) {
        // The target DAO is chosen by the target's database type, and every insert below receives
        // the target connection settings.
        final ExportTargetDao targetDao = exportTargetDaoProvider.get(targetParameters.databaseType());
        ExportResultDto result = new ExportResultDto();
        Collection<Integer> clusters = clusterMap.keySet();
        Collection<Runnable> tasks = new ArrayList<>();
        log.info("Exporting clusters with IDs [{}]", clusters);
        log.info("Exporting databases by cluster with ID: {}", clusterMap);
        // A factory whose create returns an empty Optional adds no task.
        exportTaskFactories.stream().filter(factory -> factory.getSupportedVersions().contains(storageVersion)).forEach(factory ->
                factory.create(taskParameters, targetParameters, clusterMap)
                        .ifPresent(task -> tasks.add(() -> task.accept(previousState, result)))
        );

        // Cluster-bound kinds are skipped when the group has no clusters. The two audit kinds
        // below run in every case, because their DAOs take no cluster map.
        if (!clusterMap.isEmpty()) {
            tasks.add(() -> result.setClusterCount(exportClusters(clusters, targetParameters.databaseConnection(),
                    targetDao)));

            // Query export starts from the previous cursor with all counts at zero. The fetch step
            // reads the cursor through getDto, and the combine step adds each batch's counts to
            // the totals so far.
            tasks.add(() ->
                    result.setQueryResultDto(exporterServiceRunner.execute(
                            taskParameters.batchSize(),
                            new ExportQueryResultDto(previousState.getQueryDto(), 0, 0, 0),
                            val -> queryDao.get(val.getDto(), clusterMap, taskParameters.batchSize(), taskParameters.interval(), taskParameters.delay()),
                            (oldDto, entities) -> getExportQueryResultDto(oldDto, entities, targetParameters.databaseConnection(), targetDao))));

            // Transactions use the plain cursor form: fetch after the cursor, insert the batch,
            // then derive the next cursor from that batch.
            tasks.add(() ->
                    result.setTransactionResultDto(exporterServiceRunner.execute(
                            taskParameters.batchSize(),
                            previousState.getTransactionDto(),
                            val -> transactionDao.get(val, clusterMap, taskParameters.batchSize(), taskParameters.interval(), taskParameters.delay()),
                            entities -> targetDao.insertTransactions(entities, targetParameters.databaseConnection()),
                            this::getExportTransactionDto)));

            if (taskParameters.isExportSessions()) {
                tasks.add(() ->
                        result.setSessionResultDto(exporterServiceRunner.execute(
                                taskParameters.batchSize(),
                                previousState.getSessionDto(),
                                val -> {
                                    // The window's lower bound comes from the cursor time and the
                                    // interval, and its upper bound from the delay, both through
                                    // DaoUtils; the cursor's last cluster and session IDs are
                                    // passed along with them.
                                    ExportState state = new ExportState(
                                            DaoUtils.getExportMinDatetime(val.getLastDatetime(), taskParameters.interval()),
                                            DaoUtils.getExportMaxEndTimeAsTimestamp(taskParameters.delay()),
                                            val.getLastClusterId(), val.getLastSessionId());
                                    return sessionDao.getForExport(state, clusterMap, taskParameters.batchSize());
                                },
                                entities -> targetDao.insertSession(entities, targetParameters.databaseConnection()),
                                this::getExportSessionDto)
                        ));
            }

            // Relation statistics are merged by aggregateRelationStatistic before insert, but the
            // next cursor is taken from the raw fetched rows.
            tasks.add(() ->
                    result.setRelationStatisticResultDto(exporterServiceRunner.execute(
                            taskParameters.batchSize(),
                            previousState.getRelationStatisticDto(),
                            val -> relationStatisticDao.getExport(val, clusterMap, taskParameters.batchSize(), taskParameters.interval(), taskParameters.delay()),
                            entities -> targetDao.insertRelationStatistic(aggregateRelationStatistic(entities),
                                    targetParameters.databaseConnection()),
                            this::getExportRelationStatisticDto)));
        }

        // Auth audit uses the accumulating form, like queries, because each batch also pulls
        // linked rows from AuditAuthAdbDao and keeps two counts.
        tasks.add(() ->
                result.setAuditAuth(exporterServiceRunner.execute(
                        taskParameters.batchSize(),
                        new ExportAuditAuthResultDto(previousState.getAuditAuth(), 0, 0),
                        val -> auditAuthDao.get(val.getDto(), taskParameters.batchSize(), taskParameters.interval(), taskParameters.delay()),
                        (oldDto, entities) -> getExportAuditAuthResultDto(oldDto, entities, targetParameters.databaseConnection(), targetDao))));

        // Operation audit uses the plain cursor form, with getAuditOperationDto as its cursor
        // step.
        tasks.add(() ->
                result.setAuditOperation(exporterServiceRunner.execute(
                        taskParameters.batchSize(),
                        previousState.getAuditOperation(),
                        val -> auditOperationDao.get(val, taskParameters.batchSize(), taskParameters.interval(), taskParameters.delay()),
                        entities -> targetDao.insertAuditOperation(entities, targetParameters.databaseConnection()),
                        this::getAuditOperationDto)));

        // Blocks until every task has finished or failed. Errors come back only as messages, and
        // whatever the successful tasks wrote stays in result.
        Collection<String> errors = execute(tasks);
        // All tasks have ended here, and each task's writes happen-before its Future completes, so
        // result is fully populated when the version is added.
        result.setStorageVersion(storageVersion);

        return new ExportResultWrapper(result, errors);
    }

    /**
     * Wraps each Runnable so that its exception becomes an Optional message, submits them all with
     * invokeAll and collects the non-empty messages. A task that throws does not stop the other
     * tasks.
     */
    private Collection<String> execute(Collection<Runnable> tasks) {
        Collection<Callable<Optional<String>>> callables = tasks.stream()
                .map(run -> (Callable<Optional<String>>) () -> {
                    try {
                        run.run();
                        return Optional.empty();
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                        return Optional.of(e.getMessage());
                    }
                })
                .collect(Collectors.toUnmodifiableSet());
        try {
            return executorService.invokeAll(callables).stream().map(future -> {
                        try {
                            // future.get can still throw, for example if a task was cancelled, and
                            // that message is collected as well.
                            return future.get();
                        } catch (Exception e) {
                            log.error(e.getMessage(), e);
                            return Optional.of(e.getMessage());
                        }
                    })
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .collect(Collectors.toUnmodifiableSet());
        } catch (Exception e) {
            // Only a failure of invokeAll itself, such as an interruption, escapes, wrapped in a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Merges rows that share date, cluster, database, schema, relation and username. The backend
     * server is not part of the key, so rows that differ only by server collapse into one.
     * Grouping relies on the key's equals and hashCode, and the output order is not tied to the
     * input order.
     */
    public Collection<ExportRelationStatisticEntity> aggregateRelationStatistic(Collection<RelationStatisticEntity> entities) {
        Collection<ExportRelationStatisticEntity> result = new ArrayList<>();
        entities.stream().collect(
                Collectors.groupingBy(it ->
                        new ExportRelationStatisticKey(it.getDate(), it.getCluster(), it.getDatabase(), it.getSchema(),
                                it.getRelation(), it.getUsername())
                )
        ).forEach((key, entityList) -> {
            // Counts are summed and the latest access time is kept; for example, counts 3 and 5
            // with access times 10:00 and 12:00 under one key become one row with 8 and 12:00.
            int totalCountPerDay = entityList.stream().mapToInt(RelationStatisticEntity::getTotalCountPerDay).sum();
            Timestamp lastAccessAt = entityList.stream().map(RelationStatisticEntity::getLastAccessAt).max(Timestamp::compareTo).orElse(null);
            result.add(new ExportRelationStatisticEntity(key, totalCountPerDay, lastAccessAt));
        });
        return result;
    }

    /**
     * Inserts a query batch, then the errors and cluster metrics linked to its query IDs. Returns
     * the next cursor, with this batch's counts added to the running totals.
     */
    private ExportQueryResultDto getExportQueryResultDto(ExportQueryResultDto oldResultDto,
                                                         Collection<ExportQueryEntity> entities,
                                                         DatabaseConnectionDto databaseConnectionDto,
                                                         ExportTargetDao targetDao) {
        int queryCount = targetDao.insertQueries(entities, databaseConnectionDto);
        // The set drops duplicate IDs before the error and metric lookups.
        Set<Long> queryIds = entities.stream()
                .map(ExportQueryEntity::getQueryId)
                .collect(Collectors.toUnmodifiableSet());
        int queryErrorCount = targetDao.insertQueryErrors(queryDao.getErrors(queryIds), databaseConnectionDto);
        int queryClusterSystemMetricsCount = targetDao.insertQueryClusterSystemMetrics(queryDao.getClusterMetrics(queryIds),
                databaseConnectionDto);

        // The batch must not be empty, or orElseThrow fails. The cursor is the latest finish time
        // and, among queries sharing it, the highest ID; for example, 10:00 (ID 7) and 10:05 (IDs
        // 3 and 9) give (10:05, 9).
        Timestamp newLastFinishAt = entities.stream()
                .map(ExportQueryEntity::getFinishAt)
                .max(Comparator.comparingLong(Timestamp::getTime))
                .orElseThrow();

        long newLastQueryId = entities.stream()
                .filter(entity -> newLastFinishAt.equals(entity.getFinishAt()))
                .mapToLong(ExportQueryEntity::getQueryId)
                .max()
                .orElseThrow();

        return new ExportQueryResultDto(
                new ExportQueryDto(newLastFinishAt, newLastQueryId),
                oldResultDto.getQueryCount() + queryCount,
                oldResultDto.getQueryErrorCount() + queryErrorCount,
                oldResultDto.getQueryClusterMetricCount() + queryClusterSystemMetricsCount);
    }

    /**
     * Uses the same cursor rule as queries: the latest end time, then the highest transaction ID
     * among rows with that time.
     */
    private ExportTransactionDto getExportTransactionDto(Collection<ExportTransactionEntity> entities) {
        Timestamp newLastEndTime = entities.stream()
                .map(ExportTransactionEntity::getEndTime)
                .max(Comparator.comparingLong(Timestamp::getTime))
                .orElseThrow();

        long newLastTxnId = entities.stream()
                .filter(entity -> newLastEndTime.equals(entity.getEndTime()))
                .mapToLong(ExportTransactionEntity::getTxnId)
                .max()
                .orElseThrow();

        return new ExportTransactionDto(newLastEndTime, newLastTxnId);
    }

    /**
     * The cursor is ordered by time, then cluster, then session ID. Among rows at the latest time
     * the highest cluster wins, and only that cluster's rows decide the session ID; for example,
     * at 10:00, rows (cluster 2, session 40) and (cluster 5, session 8) give (10:00, 5, 8).
     */
    private ExportSessionDto getExportSessionDto(Collection<SessionEntity> entities) {
        Timestamp newLastDateTime = entities.stream()
                .map(SessionEntity::getDatetime)
                .max(Comparator.comparingLong(Timestamp::getTime))
                .orElseThrow();
        int newLastClusterId = entities.stream()
                .filter(entity -> newLastDateTime.equals(entity.getDatetime()))
                .mapToInt(SessionEntity::getCluster)
                .max()
                .orElseThrow();
        int newLastSessionId = entities.stream()
                .filter(entity -> newLastDateTime.equals(entity.getDatetime()))
                .filter(entity -> newLastClusterId == entity.getCluster())
                .mapToInt(SessionEntity::getSessId)
                .max()
                .orElseThrow();

        return new ExportSessionDto(newLastDateTime, newLastClusterId, newLastSessionId);
    }

    /**
     * The cursor comes from the last element in the collection's iteration order, so it is
     * whichever row the fetch step returned last. It includes the backend server, which
     * aggregation leaves out, and an empty batch fails on the array index.
     */
    private ExportRelationStatisticDto getExportRelationStatisticDto(Collection<RelationStatisticEntity> entities) {
        RelationStatisticEntity[] array = entities.toArray(new RelationStatisticEntity[]{});
        RelationStatisticEntity lastEntity = array[array.length - 1];

        return new ExportRelationStatisticDto(lastEntity.getDate(),
                lastEntity.getBackendServer(),
                lastEntity.getCluster(),
                lastEntity.getDatabase(),
                lastEntity.getSchema(),
                lastEntity.getRelation(),
                lastEntity.getUsername());
    }

    /**
     * Inserts the auth audit rows, then the rows AuditAuthAdbDao returns for their IDs, and adds
     * both counts to the running totals.
     */
    private ExportAuditAuthResultDto getExportAuditAuthResultDto(ExportAuditAuthResultDto oldResultDto,
                                                                 Collection<ExportAuditAuthEntity> entities,
                                                                 DatabaseConnectionDto databaseConnectionDto,
                                                                 ExportTargetDao targetDao) {
        int count = targetDao.insertAuditAuth(entities, databaseConnectionDto);
        int adbCount = targetDao.insertAuditAuthAdb(auditAuthAdbDao.get(entities.stream()
                .map(ExportAuditAuthEntity::getId)
                .toList()), databaseConnectionDto);

        // The cursor is the latest event time, then the highest ID among rows at that time, so the
        // batch must not be empty.
        Timestamp newLastEndTime = entities.stream()
                .map(ExportAuditAuthEntity::getTime)
                .max(Comparator.comparingLong(Timestamp::getTime))
                .orElseThrow();

        int id = entities.stream()
                .filter(entity -> newLastEndTime.equals(entity.getTime()))
                .mapToInt(ExportAuditAuthEntity::getId)
                .max()
                .orElseThrow();

        return new ExportAuditAuthResultDto(new ExportBaseDto(newLastEndTime, id),
                oldResultDto.getCount() + count,
                oldResultDto.getAdbCount() + adbCount);
    }

    /**
     * Operation audit uses the same cursor rule, keyed by operation time and ID.
     */
    private ExportBaseDto getAuditOperationDto(Collection<ExportAuditOperationEntity> entities) {
        Timestamp newLastEndTime = entities.stream()
                .map(ExportAuditOperationEntity::getOperationTime)
                .max(Comparator.comparingLong(Timestamp::getTime))
                .orElseThrow();

        int id = entities.stream()
                .filter(entity -> newLastEndTime.equals(entity.getOperationTime()))
                .mapToInt(ExportAuditOperationEntity::getId)
                .max()
                .orElseThrow();

        return new ExportBaseDto(newLastEndTime, id);
    }

    /**
     * Reads all clusters, keeps those in the export set and copies only ID, name and version. With
     * no match it returns 0 without calling the target; otherwise it returns the target's insert
     * count.
     */
    private int exportClusters(Collection<Integer> exportClusters, DatabaseConnectionDto databaseConnectionDto,
                               ExportTargetDao targetDao) {
        Collection<ClusterDto> entities = clusterDao.getAll().stream()
                .filter(cluster -> exportClusters.contains(cluster.getId()))
                .map(cluster -> new ClusterDto(cluster.getId(), cluster.getClusterName(), cluster.getVersion()))
                .toList();

        if (entities.isEmpty()) {
            return 0;
        }

        return targetDao.insertClusterConnection(entities, databaseConnectionDto);
    }
}
