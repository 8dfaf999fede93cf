/*
 * Drives the scheduler's job RPC service through a real gRPC channel to the port the application
 * opened, and checks each call twice: through the service's own info responses and through the
 * Quartz trigger states of the injected scheduler. connect builds a fresh channel and blocking
 * stub before every test, and disconnect drops it afterwards, so no stub outlives its test.
 * Enabling a job must resume or reschedule its trigger, and disabling it must pause the trigger
 * while keeping its settings. Invalid input comes back to the client as an INTERNAL status.
 */
package io.arenadata.adcc.scheduler;

import ADBCC.SchedulerJobServiceGrpc;
import ADBCC.scheduler.SchedulerJobModel.DataCleanupJobEnableRequest;
import ADBCC.scheduler.SchedulerJobModel.DataCleanupJobInfo;
import ADBCC.scheduler.SchedulerJobModel.DatabaseConnection;
import ADBCC.scheduler.SchedulerJobModel.ExportJobEnableRequest;
import ADBCC.scheduler.SchedulerJobModel.ExportJobInfo;
import ADBCC.scheduler.SchedulerJobModel.SessionMonitoringJobEnableRequest;
import ADBCC.scheduler.SchedulerJobModel.TargetDataBaseType;

import com.google.protobuf.Empty;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lognet.springboot.grpc.context.LocalRunningGrpcPort;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerKey;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * SchedulerJobService over gRPC, as 009_ui calls it: enable, read and disable of the data-cleanup,
 * export and session-monitoring jobs; the Quartz triggers follow.
 */
class JobRpcTest extends SchedulerTestSupport {
    /**
     * One shared instance serves as the request of every Empty-taking call and as the expected
     * reply of healthCheck, which passes only when the server echoes an equal empty message.
     */
    private static final Empty EMPTY = Empty.getDefaultInstance();
    /**
     * These keys must match the names the application registers exactly; for an unknown key Quartz
     * reports the state NONE, and the PAUSED/NORMAL assertions would fail.
     */
    private static final TriggerKey CLEANUP = new TriggerKey("Data cleanup trigger", "Data cleanup trigger group");
    private static final TriggerKey EXPORT = new TriggerKey("Export trigger", "Export trigger group");
    private static final TriggerKey SESSIONS = new TriggerKey("Session monitoring trigger", "Session monitoring trigger group");

    /**
     * Filled after the server has bound; grpc.port=0 in the base class makes it a free port chosen
     * at startup.
     */
    @LocalRunningGrpcPort
    int port;
    private ManagedChannel channel;
    private SchedulerJobServiceGrpc.SchedulerJobServiceBlockingStub stub;

    @BeforeEach
    void connect() {
        // usePlaintext makes the channel skip TLS negotiation, so it talks to the server as
        // configured for the test context.
        channel = ManagedChannelBuilder.forAddress("127.0.0.1", port).usePlaintext().build();
        stub = SchedulerJobServiceGrpc.newBlockingStub(channel);
    }

    @AfterEach
    void disconnect() {
        // shutdownNow cancels any call still in flight instead of waiting, so a hanging call
        // cannot hold up the next test.
        channel.shutdownNow();
    }

    @Test
    void healthCheckAnswers() {
        assertThat(stub.healthCheck(EMPTY)).isEqualTo(EMPTY);
    }

    @Test
    void dataCleanupJobIsEnabledReadAndDisabled() throws Exception {
        // created enabled with the defaults on the first start
        assertThat(stub.getInfoDataCleanupJob(EMPTY)).isEqualTo(DataCleanupJobInfo.newBuilder()
                .setEnabled(true).setCronExpression("0 0 23 * * ? *").setExpireDuration(432000000L).setBatchSize(500).build());

        // Enabling with new values replaces cron, expire duration and batch size together; the
        // read-back below checks that all three were stored.
        stub.enableDataCleanupJob(DataCleanupJobEnableRequest.newBuilder()
                .setCronExpression("0 30 1 * * ? *").setExpireDuration(86400000L).setBatchSize(50).build());
        assertThat(stub.getInfoDataCleanupJob(EMPTY)).isEqualTo(DataCleanupJobInfo.newBuilder()
                .setEnabled(true).setCronExpression("0 30 1 * * ? *").setExpireDuration(86400000L).setBatchSize(50).build());

        // Disabling pauses the trigger instead of removing it, so the job's settings survive; the
        // batch size is still 50 afterwards.
        stub.disableDataCleanupJob(EMPTY);
        assertThat(scheduler.getTriggerState(CLEANUP)).isEqualTo(Trigger.TriggerState.PAUSED);
        assertThat(stub.getInfoDataCleanupJob(EMPTY).getEnabled()).isFalse();
        assertThat(stub.getInfoDataCleanupJob(EMPTY).getBatchSize()).isEqualTo(50);

        // An unparseable cron is rejected with status INTERNAL rather than a client-error code;
        // the check depends on that mapping.
        assertThatThrownBy(() -> stub.enableDataCleanupJob(DataCleanupJobEnableRequest.newBuilder()
                .setCronExpression("every day").setExpireDuration(1).setBatchSize(1).build()))
                .isInstanceOfSatisfying(StatusRuntimeException.class,
                        e -> assertThat(e.getStatus().getCode()).isEqualTo(Status.Code.INTERNAL));

        // enabling again resumes the paused trigger
        stub.enableDataCleanupJob(DataCleanupJobEnableRequest.newBuilder()
                .setCronExpression("0 30 1 * * ? *").setExpireDuration(86400000L).setBatchSize(50).build());
        // The trigger was paused before the rejected call, so NORMAL here shows that a valid
        // enable resumes it.
        assertThat(scheduler.getTriggerState(CLEANUP)).isEqualTo(Trigger.TriggerState.NORMAL);
    }

    @Test
    void exportJobIsEnabledReadAndDisabled() throws Exception {
        String target = createDatabase("s8_test_target", "stubs/migration/export_target.sql",
                "stubs/migration/export_target_pg.sql");
        // Unlike data cleanup, export starts disabled.
        assertThat(stub.getInfoExportJob(EMPTY).getEnabled()).isFalse();

        stub.enableExportJob(exportRequest(PG + target, "0 15 * * * ? *"));
        // Protobuf equality compares every field, so any extra or changed field in the info reply
        // fails this check.
        assertThat(stub.getInfoExportJob(EMPTY)).isEqualTo(ExportJobInfo.newBuilder()
                .setEnabled(true).setCronExpression("0 15 * * * ? *").setBatchSize(200)
                .setDatabaseConnection(DatabaseConnection.newBuilder().setUrl(PG + target).setUsername("postgres").setPassword("pw"))
                .setInterval(3).setDelay(1).setIsExportResourceGroups(true).setIsExportSessions(false).build());

        stub.disableExportJob(EMPTY);
        assertThat(scheduler.getTriggerState(EXPORT)).isEqualTo(Trigger.TriggerState.PAUSED);
        assertThat(stub.getInfoExportJob(EMPTY).getEnabled()).isFalse();
    }

    @Test
    void exportJobRejectsTargetWithoutTables() {
        // A database made without scripts has none of the required tables; startsWith checks only
        // the first two names of the missing-table list.
        String empty = createDatabase("s8_test_empty");
        assertThatThrownBy(() -> stub.enableExportJob(exportRequest(PG + empty, "0 0 * * * ? *")))
                .isInstanceOfSatisfying(StatusRuntimeException.class, e -> {
                    assertThat(e.getStatus().getCode()).isEqualTo(Status.Code.INTERNAL);
                    assertThat(e.getStatus().getDescription()).startsWith("Invalid database. Missing tables: adcc.cluster_query_metric, adcc.query");
                });
    }

    @Test
    void sessionMonitoringJobIsEnabledAndDisabled() throws Exception {
        // enabled every 30 s at start
        assertThat(((SimpleTrigger) scheduler.getTrigger(SESSIONS)).getRepeatInterval()).isEqualTo(30_000L);

        // Pausing and then enabling with the same interval must bring the trigger back to NORMAL.
        stub.disableSessionMonitoringJob(EMPTY);
        assertThat(scheduler.getTriggerState(SESSIONS)).isEqualTo(Trigger.TriggerState.PAUSED);

        stub.enableSessionMonitoringJob(SessionMonitoringJobEnableRequest.newBuilder().setInterval(30).build());
        assertThat(scheduler.getTriggerState(SESSIONS)).isEqualTo(Trigger.TriggerState.NORMAL);

        // The interval is given in seconds and becomes the trigger's repeat interval in
        // milliseconds: 45 gives 45_000, just as the startup value 30 gave 30_000.
        stub.enableSessionMonitoringJob(SessionMonitoringJobEnableRequest.newBuilder().setInterval(45).build());
        assertThat(((SimpleTrigger) scheduler.getTrigger(SESSIONS)).getRepeatInterval()).isEqualTo(45_000L);
    }

    private static ExportJobEnableRequest exportRequest(String url, String cron) {
        return ExportJobEnableRequest.newBuilder()
                .setCronExpression(cron).setBatchSize(200)
                .setDatabaseConnection(DatabaseConnection.newBuilder().setUrl(url).setUsername("postgres").setPassword("pw"))
                .setDatabaseType(TargetDataBaseType.PG).setInterval(3).setDelay(1)
                .setIsExportResourceGroups(true).setIsExportSessions(false).build();
    }
}
