/*
 * Configures the scheduler's export job and the migration of the export target database. Setting a
 * policy first connects to the target and reads its version string. The target counts as ADB when
 * that string contains one of two keywords, and as PG otherwise. A migration update is then sent
 * with the matching profile, and only after that is the export job enabled over gRPC with the same
 * database type. migration() repeats the migration step for the policy currently stored in the
 * scheduler. Export database lists for a cluster go straight to the DAO.
 */
package io.arenadata.adcc.ui.domains.job.service.impl;

import ADBCC.scheduler.SchedulerJobModel;

import com.google.protobuf.Empty;

import io.arenadata.adcc.adb.cluster.AdbDirectClusterOperations;
import io.arenadata.adcc.adb.cluster.AdbDirectClusterOperationsSupport;
import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.common.model.MigrationExportProfile;
import io.arenadata.adcc.ui.common.exception.SchedulerServiceUnavailableException;
import io.arenadata.adcc.ui.common.grpc.provider.GrpcSchedulerServiceStubProvider;
import io.arenadata.adcc.ui.domains.cluster.dao.ClusterDao;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.DatabaseConnectionUIDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.ExportJobInfoUIDto;
import io.arenadata.adcc.ui.domains.job.rest.dto.ExportPolicyUIDto;
import io.arenadata.adcc.ui.domains.job.service.ExportService;
import io.arenadata.adcc.ui.domains.migration.dto.UpdateRequestDto;
import io.arenadata.adcc.ui.domains.migration.service.MigrationClient;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;

import org.postgresql.Driver;
import org.springframework.stereotype.Service;

@Service
public class ExportServiceImpl implements ExportService {
    /**
     * Substrings searched for in the version string; a match on either one makes the target count
     * as ADB, and the match is case-sensitive because String.contains is.
     */
    private static final List<String> ADB_KEYWORDS = List.of("Greenplum", "Greengage");
    private final GrpcSchedulerServiceStubProvider grpcSchedulerServiceStubProvider;
    private final ClusterDao clusterDao;
    private final MigrationClient migrationClient;
    private final AdbDirectClusterOperationsSupport directClusterOperations;

    @Override
    public ExportJobInfoUIDto getPolicy() {
        return grpcSchedulerServiceStubProvider.execute(stub -> stub.getInfoExportJob(Empty.getDefaultInstance()))
                .map(this::getPolicyUIDto)
                .orElseThrow(SchedulerServiceUnavailableException::new);
    }

    @Override
    public void setPolicy(final ExportPolicyUIDto policy) {
        // The version is read once and reused for both steps, so the migration profile and the
        // job's database type always agree.
        boolean isAdbDB = isAdbDB(policy.getDatabaseConnectionUIDto());
        // Migration runs before the job is enabled; if it throws, enableExportJob is never reached
        // and this call sends nothing to the scheduler.
        updateMigration(policy.getDatabaseConnectionUIDto(), isAdbDB);
        enableExportJob(policy, isAdbDB);
    }

    @Override
    public void migration() {
        final var policy = getPolicy();
        // The enabled check makes its own getPolicy call, a second scheduler request separate from
        // the policy whose connection is used below.
        if (getPolicy().isEnabled()) {
            updateMigration(policy.getDatabaseConnectionUIDto(),
                    isAdbDB(policy.getDatabaseConnectionUIDto()));
        } else {
            // Reached when the scheduler reports the export job as disabled, so no migration is
            // attempted.
            throw new IllegalStateException("Export job isn't enabled");
        }
    }

    /**
     * Writes through the DAO only; neither the scheduler nor the target database is contacted.
     */
    @Override
    public void setExportDatabases(final int clusterId, final Collection<String> databases) {
        clusterDao.updateExportDatabases(clusterId, databases);
    }

    /**
     * Opens a direct connection with the policy's URL and credentials and fetches the cluster
     * version string. For example, a version string containing "Greenplum" yields true, while a
     * plain PostgreSQL version string containing neither keyword yields false.
     */
    private boolean isAdbDB(final DatabaseConnectionUIDto databaseConnectionUIDto) {
        DatabaseConnectionDto databaseConnectionDto = new DatabaseConnectionDto(databaseConnectionUIDto.getUrl(),
                databaseConnectionUIDto.getUsername(), databaseConnectionUIDto.getPassword());
        String dbVersion = directClusterOperations.execute(databaseConnectionDto, AdbDirectClusterOperations::getClusterVersion);
        return ADB_KEYWORDS.stream()
                .anyMatch(dbVersion::contains);
    }

    @SneakyThrows
    private void updateMigration(final DatabaseConnectionUIDto dbConnectionProps, boolean isAdbDB) {
        // Driver.parseURL returns null for a URL it cannot parse, which requireNonNull turns into
        // a NullPointerException. Otherwise PGDBNAME holds the database name from the URL path;
        // for example, a path of /mydb gives mydb.
        String database = Objects.requireNonNull(Driver.parseURL(dbConnectionProps.getUrl(), null))
                .getProperty("PGDBNAME");

        // The profile name sent to the migration client follows the ADB/PG classification made by
        // the caller.
        migrationClient.update(new UpdateRequestDto(
                dbConnectionProps.getUrl(),
                database,
                dbConnectionProps.getUsername(),
                dbConnectionProps.getPassword(),
                isAdbDB ? MigrationExportProfile.ADB_PROFILE_NAME.getValue()
                        : MigrationExportProfile.PG_PROFILE_NAME.getValue()));
    }

    /**
     * Sends one enable request carrying the policy's schedule, batch size, connection credentials,
     * the classified database type, interval, delay and both export flags. An empty provider
     * result becomes SchedulerServiceUnavailableException.
     */
    private void enableExportJob(ExportPolicyUIDto policy, boolean isAdbDB) {
        final var dbConnectionProps = policy.getDatabaseConnectionUIDto();
        grpcSchedulerServiceStubProvider.execute(stub -> stub.enableExportJob(
                SchedulerJobModel.ExportJobEnableRequest.newBuilder()
                        .setCronExpression(policy.getCronExpression())
                        .setBatchSize(policy.getBatchSize())
                        .setDatabaseConnection(SchedulerJobModel.DatabaseConnection.newBuilder()
                                .setUrl(dbConnectionProps.getUrl())
                                .setUsername(dbConnectionProps.getUsername())
                                .setPassword(dbConnectionProps.getPassword()))
                        .setDatabaseType(isAdbDB ? SchedulerJobModel.TargetDataBaseType.ADB
                                : SchedulerJobModel.TargetDataBaseType.PG)
                        .setInterval(policy.getInterval())
                        .setDelay(policy.getDelay())
                        .setIsExportResourceGroups(policy.getIsExportResourceGroups())
                        .setIsExportSessions(policy.getIsExportSessions())
                        .build())
        ).orElseThrow(SchedulerServiceUnavailableException::new);
    }

    @Override
    public void disable() {
        grpcSchedulerServiceStubProvider.execute(stub -> stub.disableExportJob(Empty.getDefaultInstance()))
                .orElseThrow(SchedulerServiceUnavailableException::new);
    }

    /**
     * Rebuilds the UI policy from the scheduler's reply, including the stored connection with its
     * password, so migration() can reconnect with the same credentials.
     */
    private ExportJobInfoUIDto getPolicyUIDto(final SchedulerJobModel.ExportJobInfo info) {
        return new ExportJobInfoUIDto(info.getEnabled(), info.getCronExpression(), info.getBatchSize(),
                new DatabaseConnectionUIDto(info.getDatabaseConnection().getUrl(),
                        info.getDatabaseConnection().getUsername(), info.getDatabaseConnection().getPassword()),
                info.getInterval(), info.getDelay(), info.getIsExportResourceGroups(),
                info.getIsExportSessions());
    }

    public ExportServiceImpl(final GrpcSchedulerServiceStubProvider grpcSchedulerServiceStubProvider,
                             final ClusterDao clusterDao,
                             final MigrationClient migrationClient,
                             final AdbDirectClusterOperationsSupport directClusterOperations) {
        this.grpcSchedulerServiceStubProvider = grpcSchedulerServiceStubProvider;
        this.clusterDao = clusterDao;
        this.migrationClient = migrationClient;
        this.directClusterOperations = directClusterOperations;
    }
}
