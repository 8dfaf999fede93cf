/*
 * Exports ADB 6 resource group status rows from the ClickHouse metric store to a configured target
 * database in keyset-paged batches. The factory is registered for ADB_6 and creates one inner task
 * per export. Each read takes rows after the last exported (datetime, cluster_id, group_id)
 * position and before a delay-based cutoff. The task then batch-inserts those rows into
 * adcc.resgroup_status on the target. The task class is an inner class because its reads go
 * through the factory's ClickHouse helper.
 */
package io.arenadata.adcc.scheduler.v6.export;

import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;
import io.arenadata.adcc.querydb.util.DaoUtils;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportResourceGroupEntity;
import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;
import io.arenadata.adcc.scheduler.export.ExportJdbcTemplateProvider;
import io.arenadata.adcc.scheduler.export.targets.ExportTargetParameters;
import io.arenadata.adcc.scheduler.export.tasks.ExportResourceGroupEnricher;
import io.arenadata.adcc.scheduler.export.tasks.ExportTask;
import io.arenadata.adcc.scheduler.export.tasks.ExportTaskParameters;
import io.arenadata.adcc.scheduler.resourcegroups.export.AbstractResourceGroupExportTask;
import io.arenadata.adcc.scheduler.resourcegroups.export.AbstractResourceGroupExportTaskFactory;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResourceGroupDto;
import io.arenadata.common.StorageVersion;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class ResourceGroupExportTaskFactoryV6 extends AbstractResourceGroupExportTaskFactory {
    /**
     * Pages in ascending (datetime, cluster_id, group_id) order. Take a last position of (T, 3,
     * 7): the filter keeps datetime after T, or datetime equal to T with cluster above 3, or
     * cluster 3 with group above 7. The %s is replaced with the cluster list before the query
     * runs.
     */
    private static final String GET_RESOURCE_GROUP_QUERY = "SELECT cluster_id, group_id, datetime, group_name, " +
            "num_running, num_queueing, num_queued, num_executed, total_queue_duration " +
            "FROM resgroup_status WHERE cluster_id IN (%s) AND datetime < ? AND (datetime > ? OR (datetime = ? AND " +
            "(cluster_id > ? OR (cluster_id = ? AND group_id > ?)))) ORDER BY datetime, cluster_id, group_id " +
            "ASC LIMIT ?";

    /**
     * Nine placeholders in column order; the last uses PostgreSQL cast syntax, so the duration
     * text bound as parameter 9 is parsed as an interval by the target.
     */
    private static final String INSERT_RESOURCE_GROUP_QUERY = "INSERT INTO adcc.resgroup_status (" +
            "cluster_id, group_id, datetime, group_name, " +
            "num_running, num_queueing, num_queued, num_executed, total_queue_duration) " +
            "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?::interval)";

    /**
     * The read source shared by every task this factory creates.
     */
    private final ClickhouseHelper clickhouseHelper;

    public ResourceGroupExportTaskFactoryV6(
            ClickhouseHelper clickhouseHelper,
            ExportJdbcTemplateProvider templateProvider) {
        // Registers the factory for ADB_6 storage only and hands the target template provider to
        // the base class.
        super(Set.of(StorageVersion.ADB_6), templateProvider);
        this.clickhouseHelper = clickhouseHelper;
    }

    @Override
    protected ExportTask createTask(ExportTaskParameters taskParameters, ExportTargetParameters targetParameters, Map<Integer, Collection<String>> databasesToExport) {
        return new ResourceGroupExportTaskV6(taskParameters, targetParameters, databasesToExport);
    }

    /**
     * Класс {@link ExportTask} для выгрузки данных о статусе ресурсных групп из ADB6 {@link StorageVersion#ADB_6}
     */
    public class ResourceGroupExportTaskV6 extends AbstractResourceGroupExportTask {
        public ResourceGroupExportTaskV6(ExportTaskParameters taskParameters,
                                         ExportTargetParameters targetParameters,
                                         Map<Integer, Collection<String>> databasesToExport) {
            super(taskParameters, targetParameters, databasesToExport);
        }

        /**
         * Reads one page; the dto supplies the last exported datetime, cluster id and group id
         * that position it.
         */
        @Override
        protected Collection<ExportResourceGroupEntity> requestEntities(
                ExportTaskParameters taskParameters,
                Map<Integer, Collection<String>> databasesToExport,
                ExportResourceGroupDto dto) {

            // Only the cluster ids are used here; the database names listed per cluster do not
            // affect this query.
            Set<Integer> clusters = databasesToExport.keySet();
            // Lower datetime bound, derived from the last exported datetime and the task interval.
            // It feeds both the strict greater-than check and the equality check in the query.
            Timestamp minDatetime = DaoUtils.getExportMinDatetime(dto.getLastDatetime(), taskParameters.interval());

            ExportResourceGroupEnricher enricher = new ExportResourceGroupEnricher(clusters);
            // Fills the IN list for these clusters. The enricher binds its own parameters first
            // and reports where the remaining ones start, so the offsets below depend on that
            // order.
            String query = enricher.buildSql(GET_RESOURCE_GROUP_QUERY);

            return clickhouseHelper.getJdbcTemplate()
                    .query(query, ps -> {
                                enricher.setParameters(ps);
                                int startIndex = enricher.getParametersStartIndex();

                                // Offsets 1 to 7 follow the remaining question marks in order.
                                // They are the upper datetime bound from the task delay, the lower
                                // bound twice, the last cluster twice, the last group, and then
                                // the LIMIT.
                                ClickhouseHelper
                                        .setDateTimeUtc(ps, startIndex + 1, DaoUtils.getExportMaxEndTimeAsTimestamp(taskParameters.delay()));
                                ClickhouseHelper
                                        .setDateTimeUtc(ps, startIndex + 2, minDatetime);
                                ClickhouseHelper
                                        .setDateTimeUtc(ps, startIndex + 3, minDatetime);

                                // условие построено на том, что данные сортируются по возрастанию
                                ps.setInt(startIndex + 4, dto.getLastClusterId());
                                ps.setInt(startIndex + 5, dto.getLastClusterId());
                                ps.setInt(startIndex + 6, dto.getLastGroupId());
                                // The batch size becomes the LIMIT, capping the rows returned per
                                // call.
                                ps.setInt(startIndex + 7, taskParameters.batchSize());
                            }, (resultSet, i) -> new ExportResourceGroupEntity(
                                    resultSet.getInt("cluster_id"),
                                    resultSet.getInt("group_id"),
                                    resultSet.getTimestamp("datetime"),
                                    resultSet.getString("group_name"),
                                    resultSet.getInt("num_running"),
                                    resultSet.getInt("num_queueing"),
                                    resultSet.getInt("num_queued"),
                                    resultSet.getInt("num_executed"),
                                    resultSet.getLong("total_queue_duration")
                            )

                    );
        }

        @Override
        protected int[][] insertEntities(ExportTargetParameters targetParameters, Collection<ExportResourceGroupEntity> entities) {

            // ADB targets get the plain insert; any other target type gets the base class's
            // conflict clause over cluster_id, group_id and datetime appended.
            String query = Objects.equals(targetParameters.databaseType(), TargetExportDatabaseType.ADB) ?
                    INSERT_RESOURCE_GROUP_QUERY :
                    INSERT_RESOURCE_GROUP_QUERY + getOnConflictQuery("cluster_id, group_id, datetime");

            // Sends every entity in a single batch, because the batch size equals the collection
            // size. The result holds one array of update counts per batch.
            return getTargetTemplate(targetParameters)
                    .batchUpdate(query, entities, entities.size(),
                            (ps, entity) -> {
                                ps.setInt(1, entity.getClusterId());
                                ps.setInt(2, entity.getGroupId());
                                ps.setTimestamp(3, entity.getDatetime());
                                ps.setString(4, entity.getGroupName());
                                ps.setInt(5, entity.getNumRunning());
                                ps.setInt(6, entity.getNumQueueing());
                                ps.setLong(7, entity.getNumQueued());
                                ps.setLong(8, entity.getNumExecuted());
                                // Builds the interval text, so a total_queue_duration of 42 is
                                // bound as "42 SECONDS" and then cast by ::interval in the insert.
                                ps.setObject(9, entity.getTotalQueueDuration() + " SECONDS");
                            });
        }

    }

}
