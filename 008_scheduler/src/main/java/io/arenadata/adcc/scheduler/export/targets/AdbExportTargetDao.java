/*
 * Writes exported rows into an ADB-type target database, one method per exported kind of record.
 * Almost every method hands its rows to the shared ExportTargetDaoSupport with null as the last
 * argument and returns its count unchanged. Cluster connections are the exception: they are first
 * checked against the target, and only clusters the target does not already hold are passed on.
 */
package io.arenadata.adcc.scheduler.export.targets;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.metricdb.sessions.SessionEntity;
import io.arenadata.adcc.querydb.query.export.ExportQueryClusterSystemMetricsEntity;
import io.arenadata.adcc.querydb.query.export.ExportQueryEntity;
import io.arenadata.adcc.querydb.query.export.ExportQueryErrorEntity;
import io.arenadata.adcc.querydb.transaction.export.ExportTransactionEntity;
import io.arenadata.adcc.scheduler.dao.dto.AuditAuthAdbDto;
import io.arenadata.adcc.scheduler.dao.dto.ClusterDto;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportAuditAuthEntity;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportAuditOperationEntity;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportRelationStatisticEntity;
import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;
import io.arenadata.adcc.scheduler.export.ExportJdbcTemplateProvider;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
@Slf4j
public class AdbExportTargetDao implements ExportTargetDao {
    /**
     * Reads the ids of every cluster already stored in the target, used to skip duplicates on
     * insert.
     */
    private static final String GET_CLUSTERS_QUERY = "SELECT id FROM adcc.cluster";

    /**
     * Gives a JdbcTemplate for a given connection; here it is used only for the cluster id lookup.
     */
    private final ExportJdbcTemplateProvider templateProvider;
    /**
     * Shared insert logic; this class supplies only the connection and a null final argument.
     */
    private final ExportTargetDaoSupport support;

    @Override
    public int insertQueries(Collection<ExportQueryEntity> entities, DatabaseConnectionDto databaseConnectionDto) {
        return support.insertQueries(entities, databaseConnectionDto, null);
    }


    @Override
    public int insertQueryErrors(Collection<ExportQueryErrorEntity> entities, DatabaseConnectionDto databaseConnectionDto) {
        return support.insertQueryErrors(entities, databaseConnectionDto, null);
    }

    @Override
    public int insertQueryClusterSystemMetrics(Collection<ExportQueryClusterSystemMetricsEntity> entities, DatabaseConnectionDto databaseConnectionDto) {
        return support.insertQueryClusterSystemMetrics(entities, databaseConnectionDto, null);
    }

    @Override
    public int insertTransactions(Collection<ExportTransactionEntity> entities, DatabaseConnectionDto databaseConnectionDto) {
        return support.insertTransactions(entities, databaseConnectionDto, null);
    }

    @Override
    public int insertAuditAuth(Collection<ExportAuditAuthEntity> entities, DatabaseConnectionDto databaseConnectionDto) {
        return support.insertAuditAuth(entities, databaseConnectionDto, null);
    }

    @Override
    public int insertAuditAuthAdb(Collection<AuditAuthAdbDto> entities, DatabaseConnectionDto databaseConnectionDto) {
        return support.insertAuditAuthAdb(entities, databaseConnectionDto, null);
    }

    @Override
    public int insertAuditOperation(Collection<ExportAuditOperationEntity> entities, DatabaseConnectionDto databaseConnectionDto) {
        return support.insertAuditOperation(entities, databaseConnectionDto, null);
    }

    @Override
    public int insertClusterConnection(Collection<ClusterDto> entities, DatabaseConnectionDto databaseConnectionDto) {
        // Collected into a set so each incoming cluster is checked with one lookup rather than a
        // scan of the query result.
        Set<Integer> existClusters = templateProvider.get(databaseConnectionDto)
                .query(GET_CLUSTERS_QUERY, (rs, i) -> rs.getInt("id")).stream()
                .collect(Collectors.toUnmodifiableSet());
        // Example: the target holds ids 1 and 2, and the input has ids 1 and 3; only cluster 3 is
        // kept. Running the same export twice therefore adds no duplicate rows.
        var validEntities = entities.stream().filter(entity -> !existClusters.contains(entity.getId())).toList();
        // The returned count covers only the clusters that were not already present.
        return support.insertClusterConnection(validEntities, databaseConnectionDto, null);
    }

    @Override
    public int insertSession(Collection<SessionEntity> entities, DatabaseConnectionDto databaseConnectionDto) {
        return support.insertSession(entities, databaseConnectionDto, null);
    }

    @Override
    public int insertRelationStatistic(Collection<ExportRelationStatisticEntity> entities, DatabaseConnectionDto databaseConnectionDto) {
        return support.insertRelationStatistic(entities, databaseConnectionDto, null);
    }

    @Override
    public TargetExportDatabaseType getType() {
        // Key under which ExportTargetDaoProvider registers this DAO.
        return TargetExportDatabaseType.ADB;
    }

}
