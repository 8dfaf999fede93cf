/*
 * Defines the write side of the export, one insert per exported record kind, each aimed at the
 * target database described by the connection DTO. Each implementation reports the database type
 * it serves, which is how the provider picks one.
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

import java.util.Collection;

public interface ExportTargetDao {
    /**
     * Each insert returns an int count passed back to the caller; the ADB implementation returns
     * whatever the shared support returns.
     */
    int insertQueries(Collection<ExportQueryEntity> entities, DatabaseConnectionDto databaseConnectionDto);

    int insertQueryErrors(Collection<ExportQueryErrorEntity> entities, DatabaseConnectionDto databaseConnectionDto);

    int insertQueryClusterSystemMetrics(Collection<ExportQueryClusterSystemMetricsEntity> entities, DatabaseConnectionDto databaseConnectionDto);

    int insertTransactions(Collection<ExportTransactionEntity> entities, DatabaseConnectionDto databaseConnectionDto);

    int insertAuditAuth(Collection<ExportAuditAuthEntity> entities, DatabaseConnectionDto databaseConnectionDto);

    int insertAuditAuthAdb(Collection<AuditAuthAdbDto> entities, DatabaseConnectionDto databaseConnectionDto);

    int insertAuditOperation(Collection<ExportAuditOperationEntity> entities, DatabaseConnectionDto databaseConnectionDto);

    /**
     * The ADB implementation skips clusters whose id already exists in the target.
     */
    int insertClusterConnection(Collection<ClusterDto> entities, DatabaseConnectionDto databaseConnectionDto);

    int insertSession(Collection<SessionEntity> entities, DatabaseConnectionDto databaseConnectionDto);

    int insertRelationStatistic(Collection<ExportRelationStatisticEntity> entities, DatabaseConnectionDto databaseConnectionDto);

    /**
     * Must differ between implementations, since the provider maps DAOs by this value and rejects
     * duplicates.
     */
    TargetExportDatabaseType getType();
}
