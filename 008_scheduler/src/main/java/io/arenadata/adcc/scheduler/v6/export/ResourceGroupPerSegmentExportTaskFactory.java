/*
 * Copies per-segment resource group status rows for ADB 6 clusters from the ClickHouse metric
 * store to an export target, one batch per call. The factory builds a ResourceGroupPerSegmentTask,
 * which overrides ExportTaskTemplate hooks. requestEntities reads rows that come after a stored
 * cursor, insertEntities writes them, and createDto computes the next cursor from the batch just
 * read. The cursor is the tuple (datetime, cluster_id, group_id, segment_id). The read query's
 * WHERE clause and ORDER BY use this same ordering, so each batch resumes after the last row of
 * the previous one.
 */
package io.arenadata.adcc.scheduler.v6.export;

import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;
import io.arenadata.adcc.querydb.util.DaoUtils;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportCounterResultDto;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportResourceGroupPerSegmentEntity;
import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;
import io.arenadata.adcc.scheduler.export.ExportJdbcTemplateProvider;
import io.arenadata.adcc.scheduler.export.targets.ExportTargetParameters;
import io.arenadata.adcc.scheduler.export.tasks.ExportResourceGroupEnricher;
import io.arenadata.adcc.scheduler.export.tasks.ExportTask;
import io.arenadata.adcc.scheduler.export.tasks.ExportTaskParameters;
import io.arenadata.adcc.scheduler.export.tasks.ExportTaskTemplate;
import io.arenadata.adcc.scheduler.resourcegroups.export.AbstractResourceGroupExportTaskFactory;
import io.arenadata.adcc.scheduler.service.dto.export.ExportDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResourceGroupPerSegmentDto;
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
public class ResourceGroupPerSegmentExportTaskFactory extends AbstractResourceGroupExportTaskFactory {

    /**
     * The nested OR condition is a keyset test that the row tuple (datetime, cluster_id, group_id,
     * segment_id) is greater than the cursor tuple. It is bounded above by datetime < max end
     * time. The %s is filled with the cluster IN list by ExportResourceGroupEnricher. ORDER BY
     * follows the tuple order and LIMIT caps the batch size.
     */
    private static final String GET_RESOURCE_GROUP_PER_SEGMENT_QUERY = "SELECT cluster_id, group_id, hostname, " +
            "segment_id, datetime, cpu, memory_used, memory_available, memory_quota_used, memory_quota_available, " +
            "memory_shared_used, memory_shared_available FROM resgroup_status_per_segment WHERE cluster_id IN (%s) " +
            "AND datetime < ? AND (datetime > ? OR (datetime = ? AND (cluster_id > ? OR (cluster_id = ? AND " +
            "(group_id > ? OR (group_id = ? AND segment_id > ?))))))" +
            " ORDER BY datetime, cluster_id, group_id, segment_id, hostname ASC LIMIT ?";

    /**
     * The twelve columns are listed in the same order as parameters 1 to 12 bound in
     * insertEntities. For some target types a conflict clause is appended after VALUES.
     */
    private final static String INSERT_RESOURCE_GROUP_PER_SEGMENT_QUERY = "INSERT INTO " +
            "adcc.resgroup_status_per_segment (cluster_id, " +
            "group_id, hostname, segment_id, datetime, cpu, memory_used, memory_available, memory_quota_used, " +
            "memory_quota_available, memory_shared_used, memory_shared_available) " +
            "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Source of the rows to export; the inner task reaches it through the enclosing instance.
     */
    private final ClickhouseHelper clickhouseHelper;

    public ResourceGroupPerSegmentExportTaskFactory(ClickhouseHelper clickhouseHelper,
                                                    ExportJdbcTemplateProvider templateProvider) {
        // Restricts this factory to ADB_6 storage and hands templateProvider to the parent.
        super(Set.of(StorageVersion.ADB_6), templateProvider);
        this.clickhouseHelper = clickhouseHelper;
    }

    @Override
    protected ExportTask createTask(ExportTaskParameters taskParameters, ExportTargetParameters targetParameters,
                                    Map<Integer, Collection<String>> databasesToExport) {
        return new ResourceGroupPerSegmentTask(taskParameters, targetParameters, databasesToExport);
    }

    /**
     * Declared as a non-static inner class so requestEntities can use the outer clickhouseHelper.
     */
    public class ResourceGroupPerSegmentTask extends
            ExportTaskTemplate<ExportResourceGroupPerSegmentDto, ExportResourceGroupPerSegmentEntity> {

        public ResourceGroupPerSegmentTask(ExportTaskParameters taskParameters,
                                           ExportTargetParameters targetParameters,
                                           Map<Integer, Collection<String>> databasesToExport) {
            super(taskParameters, targetParameters, databasesToExport);
        }

        @Override
        protected ExportResourceGroupPerSegmentDto getDto(ExportDto dto) {
            return dto.getResourceGroupPerSegmentDto();
        }

        @Override
        protected void setDto(ExportResultDto exportResultDto, ExportResourceGroupPerSegmentDto dto, int count) {
            // Pairs the new cursor with the number of rows handled, for the export result.
            exportResultDto.setResourceGroupPerSegmentResultDto(new ExportCounterResultDto<>(dto, count));
        }

        @Override
        protected Collection<ExportResourceGroupPerSegmentEntity> requestEntities(
                ExportTaskParameters taskParameters, Map<Integer, Collection<String>> databasesToExport,
                ExportResourceGroupPerSegmentDto dto) {
            // Only the cluster ids are used here; the database names in the map values play no
            // part in this query.
            Set<Integer> clusters = databasesToExport.keySet();
            // Lower datetime bound, derived by DaoUtils from the cursor's last datetime and the
            // task interval.
            Timestamp minDatetime = DaoUtils.getExportMinDatetime(dto.getLastDatetime(),
                    taskParameters.interval());
            // The enricher both expands the IN list and binds the cluster ids first, so every
            // later parameter is offset by getParametersStartIndex.
            ExportResourceGroupEnricher enricher = new ExportResourceGroupEnricher(clusters);

            return clickhouseHelper.getJdbcTemplate()
                    .query(enricher.buildSql(GET_RESOURCE_GROUP_PER_SEGMENT_QUERY), ps -> {
                                enricher.setParameters(ps);
                                int startIndex = enricher.getParametersStartIndex();
                                // Parameter positions follow the placeholders after the IN list.
                                // For example, if getParametersStartIndex returns 3, the upper
                                // bound goes to 4, minDatetime to 5 and 6, and LIMIT to 12.
                                ClickhouseHelper.setDateTimeUtc(ps, startIndex + 1,
                                        DaoUtils.getExportMaxEndTimeAsTimestamp(taskParameters.delay()));
                                ClickhouseHelper.setDateTimeUtc(ps, startIndex + 2, minDatetime);
                                // minDatetime is bound twice because the query compares datetime
                                // once with > and once with =.
                                ClickhouseHelper.setDateTimeUtc(ps, startIndex + 3, minDatetime);
                                // Each cursor id is bound twice for the same reason: one > test
                                // and one = test per level of the keyset condition.
                                ps.setInt(startIndex + 4, dto.getLastClusterId());
                                ps.setInt(startIndex + 5, dto.getLastClusterId());
                                ps.setInt(startIndex + 6, dto.getLastGroupId());
                                ps.setInt(startIndex + 7, dto.getLastGroupId());
                                ps.setInt(startIndex + 8, dto.getLastSegmentId());
                                // LIMIT: at most batchSize rows come back per call.
                                ps.setInt(startIndex + 9, taskParameters.batchSize());
                            },
                            (rs, rowNum) -> createExportResourceGroupPerSegmentEntity(rs));
        }

        @Override
        protected int[][] insertEntities(ExportTargetParameters targetParameters,
                                         Collection<ExportResourceGroupPerSegmentEntity> entities) {
            // ADB targets get the plain INSERT. Any other target type gets the clause from
            // getOnConflictQuery over the five columns that identify a row, including hostname.
            var query = INSERT_RESOURCE_GROUP_PER_SEGMENT_QUERY +
                    (Objects.equals(targetParameters.databaseType(), TargetExportDatabaseType.ADB)
                            ? ""
                            : getOnConflictQuery("cluster_id, group_id, hostname, segment_id, datetime"));

            // Passing entities.size() as the batch size sends all rows in a single JDBC batch. The
            // returned int[][] holds per-batch update counts.
            return getTargetTemplate(targetParameters)
                    .batchUpdate(query, entities, entities.size(), (ps, entity) -> {
                        ps.setInt(1, entity.getClusterId());
                        ps.setInt(2, entity.getGroupId());
                        ps.setString(3, entity.getHostname());
                        ps.setInt(4, entity.getSegmentId());
                        ps.setTimestamp(5, entity.getDatetime());
                        ps.setFloat(6, entity.getCpu());
                        ps.setLong(7, entity.getMemoryUsed());
                        ps.setLong(8, entity.getMemoryAvailable());
                        ps.setLong(9, entity.getMemoryQuotaUsed());
                        ps.setLong(10, entity.getMemoryQuotaAvailable());
                        ps.setLong(11, entity.getMemorySharedUsed());
                        ps.setLong(12, entity.getMemorySharedAvailable());
                    });
        }

        @Override
        protected ExportResourceGroupPerSegmentDto createDto(ExportResourceGroupPerSegmentDto prev,
                                                             Collection<ExportResourceGroupPerSegmentEntity> entities) {
            // Builds the greatest cursor tuple one level at a time: max datetime, then max cluster
            // among rows at that datetime, then max group in that cluster, then max segment in
            // that group. For example, rows (t2,1,5,3), (t2,2,1,0), (t2,2,4,1) and (t1,9,9,9) give
            // (t2, 2, 4, 1). An empty collection makes orElseThrow throw NoSuchElementException,
            // so this must only see a non-empty batch.
            Timestamp newLastDatetime = entities.stream()
                    .map(ExportResourceGroupPerSegmentEntity::getDatetime)
                    .max(Comparator.comparingLong(Timestamp::getTime)).orElseThrow();
            Collection<ExportResourceGroupPerSegmentEntity> lastEntities = entities.stream()
                    .filter(entity -> newLastDatetime.equals(entity.getDatetime()))
                    .toList();
            int newLastClusterId = lastEntities.stream()
                    .mapToInt(ExportResourceGroupPerSegmentEntity::getClusterId)
                    .max().orElseThrow();
            Collection<ExportResourceGroupPerSegmentEntity> lastClusterEntities = lastEntities.stream()
                    .filter(entity -> newLastClusterId == entity.getClusterId())
                    .toList();
            int newLastGroupId = lastClusterEntities.stream()
                    .mapToInt(ExportResourceGroupPerSegmentEntity::getGroupId)
                    .max().orElseThrow();
            int newLastSegmentId = lastClusterEntities.stream()
                    .filter(entity -> newLastGroupId == entity.getGroupId())
                    .mapToInt(ExportResourceGroupPerSegmentEntity::getSegmentId)
                    .max().orElseThrow();

            return new ExportResourceGroupPerSegmentDto(newLastDatetime, newLastClusterId,
                    newLastGroupId, newLastSegmentId);
        }

        private ExportResourceGroupPerSegmentEntity createExportResourceGroupPerSegmentEntity(ResultSet resultSet)
                throws SQLException {
            // Reads columns by name; each name must match the select list of
            // GET_RESOURCE_GROUP_PER_SEGMENT_QUERY.
            return new ExportResourceGroupPerSegmentEntity(
                    resultSet.getInt("cluster_id"),
                    resultSet.getInt("group_id"),
                    resultSet.getString("hostname"),
                    resultSet.getInt("segment_id"),
                    resultSet.getTimestamp("datetime"),
                    resultSet.getFloat("cpu"),
                    resultSet.getLong("memory_used"),
                    resultSet.getLong("memory_available"),
                    resultSet.getLong("memory_quota_used"),
                    resultSet.getLong("memory_quota_available"),
                    resultSet.getLong("memory_shared_used"),
                    resultSet.getLong("memory_shared_available"));
        }
    }
}
