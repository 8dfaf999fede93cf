/*
 * Builds export tasks that copy resource group configuration audit rows to an export target, for
 * ADB 6 and ADB 7 storage. The rows are read from the source database behind the
 * postgresJdbcTemplate bean. Each task reads one batch after a cursor of last datetime, cluster id
 * and group id held in ExportResourceGroupConfigAuditDto, then writes that batch to the target. It
 * then derives the next cursor from the batch's last row, in the same order the read query sorts
 * by.
 */
package io.arenadata.adcc.scheduler.resourcegroups.export;

import io.arenadata.adcc.querydb.util.DaoUtils;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportCounterResultDto;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportResourceGroupConfigAuditEntity;
import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;
import io.arenadata.adcc.scheduler.export.ExportJdbcTemplateProvider;
import io.arenadata.adcc.scheduler.export.targets.ExportTargetParameters;
import io.arenadata.adcc.scheduler.export.tasks.ExportResourceGroupEnricher;
import io.arenadata.adcc.scheduler.export.tasks.ExportTask;
import io.arenadata.adcc.scheduler.export.tasks.ExportTaskParameters;
import io.arenadata.adcc.scheduler.export.tasks.ExportTaskTemplate;
import io.arenadata.adcc.scheduler.service.dto.export.ExportDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResourceGroupConfigAuditDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportResultDto;
import io.arenadata.common.StorageVersion;
import io.arenadata.jdbc.JdbcUtils;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.stereotype.Component;

@Component
public class ResourceGroupConfigAuditExportTaskFactory extends AbstractResourceGroupExportTaskFactory {
    /**
     * Its eight placeholders are bound by index in insertEntities, following this column order.
     */
    private static final String INSERT_RESOURCE_GROUP_CONFIG_AUDIT_QUERY =
            "INSERT INTO adcc.resgroup_config_audit (cluster_id, group_id, datetime, group_name, limit_type, value_from, value_to, username) " +
                    "VALUES(?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Keyset read. %s is the slot for the cluster id list, and the first placeholder is an
     * exclusive upper time bound. The nested OR keeps only rows after the cursor in (datetime,
     * cluster_id, group_id) order; for example, with cursor (t,4,1) the row (t,4,2) passes but
     * (t,4,1) does not. The ORDER BY uses the same order, so the batch's last row is its greatest
     * key.
     */
    private static final String GET_RESOURCE_GROUP_CONFIG_AUDIT_QUERY =
            "SELECT cluster_id, group_id, datetime, group_name, limit_type, value_from, value_to, username " +
                    "FROM adcc.resgroup_config_audit " +
                    "WHERE cluster_id IN (%s) " +
                    "AND datetime < ? " +
                    "AND (" +
                    "datetime > ? OR (datetime = ? AND (cluster_id > ? OR (cluster_id = ? AND group_id > ?)))" +
                    ") " +
                    "ORDER BY datetime, cluster_id, group_id " +
                    "LIMIT ?";

    private final JdbcTemplate sourceJdbcTemplate;

    public ResourceGroupConfigAuditExportTaskFactory(@Qualifier("postgresJdbcTemplate")
                                                     JdbcTemplate sourceJdbcTemplate,
                                                     ExportJdbcTemplateProvider templateProvider) {
        // Tasks from this factory are offered only for these two storage versions.
        super(Set.of(StorageVersion.ADB_6, StorageVersion.ADB_7), templateProvider);
        this.sourceJdbcTemplate = sourceJdbcTemplate;
    }

    @Override
    protected ExportTask createTask(ExportTaskParameters taskParameters, ExportTargetParameters targetParameters, Map<Integer, Collection<String>> databasesToExport) {
        return new ResourceGroupConfigAuditExportTask(taskParameters, targetParameters, databasesToExport);
    }

    /**
     * A non-static inner class, so each task reads through the enclosing factory's
     * sourceJdbcTemplate.
     */
    public class ResourceGroupConfigAuditExportTask extends
            ExportTaskTemplate<ExportResourceGroupConfigAuditDto, ExportResourceGroupConfigAuditEntity> {

        public ResourceGroupConfigAuditExportTask(ExportTaskParameters taskParameters,
                                                  ExportTargetParameters targetParameters,
                                                  Map<Integer, Collection<String>> databasesToExport) {
            super(taskParameters, targetParameters, databasesToExport);
        }

        @Override
        protected ExportResourceGroupConfigAuditDto getDto(ExportDto exportDto) {
            return exportDto.getResourceGroupConfigAuditDto();
        }

        @Override
        protected void setDto(ExportResultDto exportResultDto,
                              ExportResourceGroupConfigAuditDto dto,
                              int count) {
            exportResultDto.setResourceGroupConfigAuditResultDto(new ExportCounterResultDto<>(dto, count));
        }

        @Override
        protected Collection<ExportResourceGroupConfigAuditEntity> requestEntities(ExportTaskParameters taskParameters,
                                                                                   Map<Integer, Collection<String>> databasesToExport,
                                                                                   ExportResourceGroupConfigAuditDto dto) {
            var clusters = databasesToExport.keySet();
            // The lower datetime bound is derived through DaoUtils from the cursor's last datetime
            // and the task interval.
            var minDatetime = DaoUtils.getExportMinDatetime(dto.getLastDatetime(), taskParameters.interval());
            var enricher = new ExportResourceGroupEnricher(clusters);

            return sourceJdbcTemplate.query(
                    enricher.buildSql(GET_RESOURCE_GROUP_CONFIG_AUDIT_QUERY),
                    (PreparedStatementSetter) ps -> {
                        // The enricher binds its cluster parameters first, and the remaining seven
                        // follow from getParametersStartIndex in query order. That order is: upper
                        // time bound, then minDatetime twice for datetime > and datetime =, then
                        // the last cluster id twice for cluster_id > and cluster_id =, then the
                        // last group id, then LIMIT.
                        enricher.setParameters(ps);
                        int startIndex = enricher.getParametersStartIndex();
                        // The upper bound comes from the task delay. Because the query uses
                        // datetime < ?, rows at or after this time are not read in this run.
                        ps.setObject(startIndex + 1, DaoUtils.getExportMaxEndTime(taskParameters.delay()), Types.TIMESTAMP, 0);
                        JdbcUtils.setTimestampOrNull(ps, startIndex + 2, minDatetime);
                        JdbcUtils.setTimestampOrNull(ps, startIndex + 3, minDatetime);
                        ps.setInt(startIndex + 4, dto.getLastClusterId());
                        ps.setInt(startIndex + 5, dto.getLastClusterId());
                        ps.setInt(startIndex + 6, dto.getLastGroupId());
                        // batchSize caps how many rows one call returns.
                        ps.setInt(startIndex + 7, taskParameters.batchSize());
                    },
                    (rs, rowNum) -> new ExportResourceGroupConfigAuditEntity(
                            rs.getInt("cluster_id"),
                            rs.getInt("group_id"),
                            rs.getTimestamp("datetime"),
                            rs.getString("group_name"),
                            rs.getString("limit_type"),
                            rs.getString("value_from"),
                            rs.getString("value_to"),
                            rs.getString("username")
                    )
            );
        }

        @Override
        protected int[][] insertEntities(ExportTargetParameters targetParameters,
                                         Collection<ExportResourceGroupConfigAuditEntity> entities) {
            // An ADB target gets the plain INSERT. Any other target type gets the conflict clause
            // that getOnConflictQuery builds for the audit row key (cluster_id, group_id,
            // datetime) appended to it.
            String query = Objects.equals(targetParameters.databaseType(), TargetExportDatabaseType.ADB) ?
                    INSERT_RESOURCE_GROUP_CONFIG_AUDIT_QUERY :
                    INSERT_RESOURCE_GROUP_CONFIG_AUDIT_QUERY +
                            getOnConflictQuery("cluster_id, group_id, datetime");
            // Passing entities.size() as the batch size sends the whole collection as one JDBC
            // batch, and the returned array holds the update counts of each statement.
            return getTargetTemplate(targetParameters).batchUpdate(
                    query,
                    entities,
                    entities.size(),
                    (ps, item) -> {
                        // Setter indices 1 to 8 must match the column list of the INSERT query, or
                        // values land in the wrong columns.
                        ExportResourceGroupConfigAuditEntity entity = (ExportResourceGroupConfigAuditEntity) item;
                        ps.setInt(1, entity.getClusterId());
                        ps.setInt(2, entity.getGroupId());
                        ps.setTimestamp(3, entity.getDatetime());
                        ps.setString(4, entity.getGroupName());
                        ps.setString(5, entity.getLimitType());
                        ps.setString(6, entity.getValueFrom());
                        ps.setString(7, entity.getValueTo());
                        ps.setString(8, entity.getUsername());
                    }
            );
        }

        @Override
        protected ExportResourceGroupConfigAuditDto createDto(ExportResourceGroupConfigAuditDto prev,
                                                              Collection<ExportResourceGroupConfigAuditEntity> entities) {
            // The next cursor is the greatest key of the batch: the latest datetime, then the
            // highest cluster id at that time, then the highest group id in that cluster. For
            // example, rows (t1,2,5), (t2,3,4) and (t2,3,7) give (t2,3,7). The cluster and group
            // ids are bound directly in the next read's cursor condition, and the datetime feeds
            // DaoUtils.getExportMinDatetime. An empty batch throws NoSuchElementException.
            var newLastDatetime = entities.stream()
                    .map(ExportResourceGroupConfigAuditEntity::getDatetime)
                    .max(Comparator.comparingLong(Timestamp::getTime))
                    .orElseThrow();

            var lastEntities = entities.stream()
                    .filter(entity -> newLastDatetime.equals(entity.getDatetime()))
                    .toList();
            int newLastClusterId = lastEntities.stream()
                    .mapToInt(ExportResourceGroupConfigAuditEntity::getClusterId)
                    .max()
                    .orElseThrow();
            int newLastGroupId = lastEntities.stream()
                    .filter(entity -> newLastClusterId == entity.getClusterId())
                    .mapToInt(ExportResourceGroupConfigAuditEntity::getGroupId)
                    .max()
                    .orElseThrow();
            return new ExportResourceGroupConfigAuditDto(newLastDatetime, newLastClusterId, newLastGroupId);
        }
    }
}
