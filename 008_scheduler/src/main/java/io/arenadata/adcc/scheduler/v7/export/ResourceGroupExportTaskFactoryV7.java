/*
 * Exports ADB 7 resource group status rows, read through ClickhouseHelper, into a target database
 * one page at a time. The factory gives each export run an inner task that shares the factory's
 * ClickhouseHelper. The task reads the page that follows a cursor of last datetime, cluster id and
 * group id, then writes that page with one batched insert. Reads are keyset-paged: rows are
 * ordered by datetime, cluster and group, and each page starts strictly after the cursor held in
 * the dto.
 */
package io.arenadata.adcc.scheduler.v7.export;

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
public class ResourceGroupExportTaskFactoryV7 extends AbstractResourceGroupExportTaskFactory {

    /**
     * Keyset page query: a row must fall before the upper bound and strictly after the (datetime,
     * cluster_id, group_id) cursor in that column order, and the ORDER BY follows the same order
     * so LIMIT returns the next contiguous page. With cursor (T, 3, 5), rows (T, 3, 6) and (T, 4,
     * 1) qualify, (T, 3, 5) and (T, 2, 9) do not, and any row later than T qualifies. The %s slot
     * takes the cluster list.
     */
    private static final String GET_RESOURCE_GROUP_QUERY =
            "SELECT cluster_id, group_id, datetime, group_name, num_running, num_queueing, num_queued," +
                    " num_executed, total_queue_duration FROM resgroup_status_v7 " +
                    "WHERE cluster_id IN (%s) AND datetime < ? AND (datetime > ? OR" +
                    " (datetime = ? AND (cluster_id > ? OR (cluster_id = ? AND group_id > ?)))) " +
                    "ORDER BY datetime, cluster_id, group_id ASC LIMIT ?";
    /**
     * The ninth value is bound as text and cast to interval by the target, so a duration is sent
     * as a string such as "42 SECONDS".
     */
    private static final String INSERT_RESOURCE_GROUP_QUERY =
            "INSERT INTO adcc.resgroup_status_v7 (cluster_id, group_id, datetime, group_name, " +
                    "num_running, num_queueing, num_queued, num_executed, total_queue_duration) " +
                    "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?::interval)";

    /**
     * Read-side helper; the inner task reaches it through the enclosing factory instance.
     */
    private final ClickhouseHelper clickhouseHelper;

    public ResourceGroupExportTaskFactoryV7(ClickhouseHelper clickhouseHelper,
                                            ExportJdbcTemplateProvider templateProvider) {
        // ADB_7 is the only storage version this factory declares.
        super(Set.of(StorageVersion.ADB_7), templateProvider);
        this.clickhouseHelper = clickhouseHelper;
    }

    @Override
    protected ExportTask createTask(ExportTaskParameters taskParameters,
                                    ExportTargetParameters targetParameters,
                                    Map<Integer, Collection<String>> databasesToExport) {
        return new ResourceGroupExportTaskV7(taskParameters, targetParameters, databasesToExport);
    }

    /**
     * Non-static inner class, so each task uses the clickhouseHelper of the factory that created
     * it.
     */
    public class ResourceGroupExportTaskV7 extends AbstractResourceGroupExportTask {

        public ResourceGroupExportTaskV7(ExportTaskParameters taskParameters,
                                         ExportTargetParameters targetParameters,
                                         Map<Integer, Collection<String>> databasesToExport) {
            super(taskParameters, targetParameters, databasesToExport);
        }

        /**
         * Reads at most batchSize rows after the cursor in dto. Only the cluster ids, which are
         * the keys of databasesToExport, limit the read; the database name values are not used
         * here.
         */
        @Override
        protected Collection<ExportResourceGroupEntity> requestEntities(ExportTaskParameters taskParameters,
                                              Map<Integer, Collection<String>> databasesToExport,
                                              ExportResourceGroupDto dto) {
            Set<Integer> clusters = databasesToExport.keySet();
            // The lower time bound comes from the last exported datetime and the task interval. It
            // is bound twice: once for the strict datetime test and once for the tie test.
            Timestamp minDatetime = DaoUtils.getExportMinDatetime(dto.getLastDatetime(), taskParameters.interval());
            ExportResourceGroupEnricher enricher = new ExportResourceGroupEnricher(clusters);
            return clickhouseHelper.getJdbcTemplate().query(enricher.buildSql(GET_RESOURCE_GROUP_QUERY), ps -> {
                        enricher.setParameters(ps);
                        // The enricher binds its own parameters first, so the seven that remain
                        // are numbered from its start index, in query order: upper bound, datetime
                        // twice, cluster id twice, group id, limit.
                        final int startIndex = enricher.getParametersStartIndex();
                        // The upper bound is derived from the task delay; rows at or after it fail
                        // the strict < test.
                        ClickhouseHelper.setDateTimeUtc(ps, startIndex + 1, DaoUtils.getExportMaxEndTimeAsTimestamp(taskParameters.delay()));
                        ClickhouseHelper.setDateTimeUtc(ps, startIndex + 2, minDatetime);
                        ClickhouseHelper.setDateTimeUtc(ps, startIndex + 3, minDatetime);
                        // The cluster id fills both the strict cluster test and the equality test
                        // that guards the group comparison.
                        ps.setInt(startIndex + 4, dto.getLastClusterId());
                        ps.setInt(startIndex + 5, dto.getLastClusterId());
                        ps.setInt(startIndex + 6, dto.getLastGroupId());
                        ps.setInt(startIndex + 7, taskParameters.batchSize());
                    },
                    (resultSet, i) -> new ExportResourceGroupEntity(resultSet.getInt("cluster_id"),
                            resultSet.getInt("group_id"),
                            resultSet.getTimestamp("datetime"),
                            resultSet.getString("group_name"),
                            resultSet.getInt("num_running"),
                            resultSet.getInt("num_queueing"),
                            resultSet.getLong("num_queued"),
                            resultSet.getLong("num_executed"),
                            resultSet.getLong("total_queue_duration")));
        }

        @Override
        protected int[][] insertEntities(ExportTargetParameters targetParameters,
                                         Collection<ExportResourceGroupEntity> entities) {
            final String query;
            // ADB targets get the plain insert. Every other target type gets the clause from
            // getOnConflictQuery, keyed on cluster_id, group_id and datetime, the same columns
            // that make up the read cursor.
            if (Objects.equals(targetParameters.databaseType(), TargetExportDatabaseType.ADB)) {
                query = INSERT_RESOURCE_GROUP_QUERY;
            } else {
                query = INSERT_RESOURCE_GROUP_QUERY + getOnConflictQuery("cluster_id, group_id, datetime");
            }
            // The batch size equals entities.size(), so the whole collection goes as one batch.
            // The returned int[][] holds update counts per statement, grouped by batch.
            return getTargetTemplate(targetParameters)
                    .batchUpdate(query, entities, entities.size(), (ps, entity) -> {
                        ps.setInt(1, entity.getClusterId());
                        ps.setInt(2, entity.getGroupId());
                        ps.setTimestamp(3, entity.getDatetime());
                        ps.setString(4, entity.getGroupName());
                        ps.setInt(5, entity.getNumRunning());
                        ps.setInt(6, entity.getNumQueueing());
                        ps.setLong(7, entity.getNumQueued());
                        ps.setLong(8, entity.getNumExecuted());
                        // Seconds become an interval string; for example, 90 gives "90 SECONDS",
                        // which matches the ?::interval cast.
                        ps.setObject(9, entity.getTotalQueueDuration() + " SECONDS");
                    });
        }
    }
}
