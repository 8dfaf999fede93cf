/*
 * Exports ADB 7 per-host resource group usage, CPU and memory per group and host, from the metrics
 * store into a target database in pages. The inner task fills in the hooks of the generic export
 * template. getDto and setDto pick the per-host cursor and result out of the shared export dtos,
 * requestEntities reads the page after the cursor, insertEntities writes it, and createDto derives
 * the next cursor from that page. The cursor is the four-part key (datetime, cluster_id, group_id,
 * hostname), and the read query and createDto must agree on this key order so each page starts
 * right after the previous one.
 */
package io.arenadata.adcc.scheduler.v7.export;

import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;
import io.arenadata.adcc.querydb.util.DaoUtils;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportCounterResultDto;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportResourceGroupPerHostEntity;
import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;
import io.arenadata.adcc.scheduler.export.ExportJdbcTemplateProvider;
import io.arenadata.adcc.scheduler.export.targets.ExportTargetParameters;
import io.arenadata.adcc.scheduler.export.tasks.ExportResourceGroupEnricher;
import io.arenadata.adcc.scheduler.export.tasks.ExportTask;
import io.arenadata.adcc.scheduler.export.tasks.ExportTaskParameters;
import io.arenadata.adcc.scheduler.export.tasks.ExportTaskTemplate;
import io.arenadata.adcc.scheduler.resourcegroups.export.AbstractResourceGroupExportTaskFactory;
import io.arenadata.adcc.scheduler.service.dto.export.ExportDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResourceGroupPerHostDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResultDto;
import io.arenadata.common.StorageVersion;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class ResourceGroupPerHostExportTaskFactory extends AbstractResourceGroupExportTaskFactory {

    /**
     * Six positional values in column order; for targets other than ADB, insertEntities appends a
     * conflict clause.
     */
    public static final String INSERT_RESOURCE_GROUP_PER_HOST_QUERY = "INSERT INTO adcc.resgroup_status_per_host_v7 "
            + "(cluster_id, group_id, hostname, datetime, cpu_usage, memory_usage) VALUES(?, ?, ?, ?, ?, ?)";
    /**
     * Keyset query over a four-column key, where each nesting level adds one more tie-breaker.
     * With cursor (T, 3, 5, "h2"), rows (T, 3, 5, "h3") and (T, 3, 6, "a") qualify, while (T, 3,
     * 5, "h2") and (T, 3, 4, "z") do not. The %s slot takes the cluster list.
     */
    private static final String GET_RESOURCE_GROUP_PER_HOST_QUERY =
            "SELECT cluster_id, group_id, hostname, datetime, cpu_usage, memory_usage FROM resgroup_status_per_host_v7 " +
                    "WHERE cluster_id IN (%s) AND datetime < ? AND (datetime > ? OR (datetime = ? AND (cluster_id > ? " +
                    "OR (cluster_id = ? AND (group_id > ? OR (group_id = ? AND hostname > ?))))))" +
                    " ORDER BY datetime, cluster_id, group_id, hostname ASC LIMIT ?";

    /**
     * Read-side helper; the inner task reaches it through the enclosing factory.
     */
    private final ClickhouseHelper clickhouseHelper;

    public ResourceGroupPerHostExportTaskFactory(ClickhouseHelper clickhouseHelper,
                                                 ExportJdbcTemplateProvider templateProvider) {
        // ADB_7 is the only storage version this factory declares.
        super(Set.of(StorageVersion.ADB_7), templateProvider);
        this.clickhouseHelper = clickhouseHelper;
    }

    @Override
    protected ExportTask createTask(ExportTaskParameters taskParameters,
                                    ExportTargetParameters targetParameters,
                                    Map<Integer, Collection<String>> databasesToExport) {
        return new ResourceGroupPerHostTask(taskParameters, targetParameters, databasesToExport);
    }

    /**
     * Non-static inner class: it reads through the enclosing factory's clickhouseHelper and maps
     * rows with the factory's private mapper.
     */
    public class ResourceGroupPerHostTask extends
            ExportTaskTemplate<ExportResourceGroupPerHostDto, ExportResourceGroupPerHostEntity> {

        public ResourceGroupPerHostTask(ExportTaskParameters taskParameters,
                                        ExportTargetParameters targetParameters,
                                        Map<Integer, Collection<String>> databasesToExport) {
            super(taskParameters, targetParameters, databasesToExport);
        }

        @Override
        protected ExportResourceGroupPerHostDto getDto(ExportDto dto) {
            // Selects the per-host part of the combined export dto. Its last datetime, cluster,
            // group and hostname are what requestEntities binds into the query.
            return dto.getResourceGroupPerHostDto();
        }

        @Override
        protected void setDto(ExportResultDto exportResultDto, ExportResourceGroupPerHostDto dto, int count) {
            // Wraps the new cursor together with the exported row count and stores it on the
            // result dto.
            exportResultDto.setResourceGroupPerHostResultDto(new ExportCounterResultDto<>(dto, count));
        }

        /**
         * Returns at most batchSize rows after the cursor, ordered by the four key columns. Only
         * the cluster ids, the keys of databasesToExport, restrict the read.
         */
        @Override
        protected Collection<ExportResourceGroupPerHostEntity> requestEntities(
                ExportTaskParameters taskParameters,
                Map<Integer, Collection<String>> databasesToExport,
                ExportResourceGroupPerHostDto dto) {

            Set<Integer> clusters = databasesToExport.keySet();
            // The lower bound is derived from the last datetime and the interval; it is bound
            // twice, for the strict test and for the tie test.
            Timestamp minDatetime = DaoUtils.getExportMinDatetime(dto.getLastDatetime(), taskParameters.interval());
            ExportResourceGroupEnricher enricher = new ExportResourceGroupEnricher(clusters);

            return clickhouseHelper.getJdbcTemplate().query(enricher.buildSql(GET_RESOURCE_GROUP_PER_HOST_QUERY), ps -> {
                        // After the enricher's own parameters come nine more: upper bound,
                        // datetime twice, cluster id twice, group id twice, hostname, limit. Their
                        // order must match the placeholders in GET_RESOURCE_GROUP_PER_HOST_QUERY.
                        enricher.setParameters(ps);
                        final int startIndex = enricher.getParametersStartIndex();
                        ClickhouseHelper.setDateTimeUtc(ps, startIndex + 1, DaoUtils.getExportMaxEndTimeAsTimestamp(taskParameters.delay()));
                        ClickhouseHelper.setDateTimeUtc(ps, startIndex + 2, minDatetime);
                        ClickhouseHelper.setDateTimeUtc(ps, startIndex + 3, minDatetime);
                        ps.setInt(startIndex + 4, dto.getLastClusterId());
                        ps.setInt(startIndex + 5, dto.getLastClusterId());
                        ps.setInt(startIndex + 6, dto.getLastGroupId());
                        // The group id is bound a second time for the group equality that guards
                        // the hostname test.
                        ps.setInt(startIndex + 7, dto.getLastGroupId());
                        ps.setString(startIndex + 8, dto.getLastHostname());
                        ps.setInt(startIndex + 9, taskParameters.batchSize());
                    },
                    (resultSet, i) -> createExportResourceGroupPerHostEntity(resultSet));
        }

        @Override
        protected int[][] insertEntities(ExportTargetParameters targetParameters,
                                         Collection<ExportResourceGroupPerHostEntity> entities) {

            final String query;
            // ADB targets get the plain insert; other targets get the conflict clause keyed on all
            // four key columns.
            if (Objects.equals(targetParameters.databaseType(), TargetExportDatabaseType.ADB)) {
                query = INSERT_RESOURCE_GROUP_PER_HOST_QUERY;
            } else {
                query = INSERT_RESOURCE_GROUP_PER_HOST_QUERY
                        + getOnConflictQuery("cluster_id, group_id, hostname, datetime");
            }
            // The batch size equals entities.size(), so the page is sent as a single batch.
            return getTargetTemplate(targetParameters)
                    .batchUpdate(query, entities, entities.size(), (ps, entity) -> {
                        ps.setInt(1, entity.getClusterId());
                        ps.setInt(2, entity.getGroupId());
                        ps.setString(3, entity.getHostname());
                        ps.setTimestamp(4, entity.getDatetime());
                        ps.setFloat(5, entity.getCpuUsage());
                        ps.setLong(6, entity.getMemoryUsage());
                    });
        }

        /**
         * Builds the next cursor as the greatest key in the page by narrowing step by step: latest
         * datetime, then the highest cluster among rows at that time, then the highest group in
         * that cluster, then the greatest hostname in that group. For example, rows (T,2,9,"z"),
         * (T,3,1,"b") and (T,3,1,"a") give (T, 3, 1, "b"). An empty page makes orElseThrow throw
         * NoSuchElementException.
         */
        @Override
        protected ExportResourceGroupPerHostDto createDto(ExportResourceGroupPerHostDto prev,
                                                          Collection<ExportResourceGroupPerHostEntity> entities) {
            // Timestamps are compared through getTime, that is, by epoch milliseconds.
            Timestamp newLastDatetime = entities.stream()
                    .map(ExportResourceGroupPerHostEntity::getDatetime)
                    .max(Comparator.comparingLong(Timestamp::getTime)).orElseThrow();

            // Keeps only the rows at the newest datetime. Each later step picks within the
            // previous subset, so all four parts of the cursor come from rows sharing the earlier
            // parts.
            var lastEntities = entities.stream()
                    .filter(entity -> newLastDatetime.equals(entity.getDatetime())).toList();

            int newLastClusterId = lastEntities.stream().mapToInt(ExportResourceGroupPerHostEntity::getClusterId)
                    .max().orElseThrow();

            var lastClusterEntities = lastEntities.stream()
                    .filter(entity -> newLastClusterId == entity.getClusterId()).toList();

            int newLastGroupId = lastClusterEntities.stream().mapToInt(ExportResourceGroupPerHostEntity::getGroupId)
                    .max().orElseThrow();

            // Hostnames are compared with String.compareTo, which orders by UTF-16 code units.
            String newLastHostname = lastClusterEntities.stream()
                    .filter(entity -> newLastGroupId == entity.getGroupId())
                    .map(ExportResourceGroupPerHostEntity::getHostname)
                    .max(String::compareTo).orElseThrow();

            return new ExportResourceGroupPerHostDto(
                    newLastDatetime,
                    newLastClusterId,
                    newLastGroupId,
                    newLastHostname);
        }
    }

    /**
     * Maps one row of the per-host query. It is defined on the factory and called from the inner
     * task's row mapper.
     */
    private ExportResourceGroupPerHostEntity createExportResourceGroupPerHostEntity(ResultSet resultSet)
            throws SQLException {
        return new ExportResourceGroupPerHostEntity(
                resultSet.getInt("cluster_id"),
                resultSet.getInt("group_id"),
                resultSet.getString("hostname"),
                resultSet.getTimestamp("datetime"),
                resultSet.getFloat("cpu_usage"),
                resultSet.getLong("memory_usage"));
    }
}
