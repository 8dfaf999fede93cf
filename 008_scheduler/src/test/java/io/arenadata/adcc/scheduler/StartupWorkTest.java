/*
 * Prepares a PostgreSQL store the way an earlier run would have left it, before the application
 * starts, then checks what the application did to it at startup. The prepared state is job history
 * rows, Quartz jobs written by a separate Quartz instance with job data in the old per-field
 * layout, and an export position serialized under other class names. earlierRun is a static
 * @BeforeAll, so it runs after the Databases extension has created the store and before Spring
 * builds the context, whose startup work reads that state. The collector lookup is a Mockito bean,
 * so collectors exist only once a test stubs it. The 300 ms refresh override lets the stub-refresh
 * test see a change within seconds.
 */
package io.arenadata.adcc.scheduler;

import ADBCC.AdccUpdateServiceGrpc;
import ADBCC.discovery.DiscoveryModel;

import com.google.protobuf.Empty;

import io.arenadata.adcc.adb.cluster.DatabaseConnectionDto;
import io.arenadata.adcc.querydb.query.export.ExportQueryDto;
import io.arenadata.adcc.querydb.transaction.export.ExportTransactionDto;
import io.arenadata.adcc.scheduler.enums.TargetExportDatabaseType;
import io.arenadata.adcc.scheduler.job.DataCleanupJob;
import io.arenadata.adcc.scheduler.job.ExportJob;
import io.arenadata.adcc.scheduler.register.ExportJobRegister;
import io.arenadata.adcc.scheduler.service.DataCleanupJobService;
import io.arenadata.adcc.scheduler.service.ExportJobService;
import io.arenadata.adcc.scheduler.service.GrpcStubService;
import io.arenadata.adcc.scheduler.service.dto.DataCleanupJobInfoDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportDto;
import io.arenadata.adcc.scheduler.service.dto.export.ExportJobInfoDto;
import io.arenadata.grpc.components.AdccServerProvider;
import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.bean.override.mockito.MockitoBean;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.mockito.Mockito.when;

/**
 * What the scheduler does when it starts on a store of an earlier run: history rows this host
 * left RUNNING are closed, job data in the old per-field layout (with the old class names of the
 * export positions) is rewritten, the gRPC stubs to the collectors are refreshed on schedule, and
 * Quartz fires the jobs from its JDBC store.
 */
@TestPropertySource(properties = "application.scheduler.grpc-stub-service-update-ms=300")
class StartupWorkTest extends SchedulerTestSupport {
    /**
     * earlierRun writes the store under these keys, so they must equal the names the application
     * uses for its jobs.
     */
    private static final JobKey CLEANUP_JOB = new JobKey("Data cleanup job", "Data cleanup job group");
    private static final JobKey EXPORT_JOB = new JobKey("Export job", "Export job group");
    /**
     * The position lies two hours back: a query that finished three hours ago falls before it and
     * one that finished an hour ago after it, so only the latter is exported.
     */
    private static final Timestamp LEGACY_POSITION = Timestamp.valueOf(LocalDateTime.now().minusHours(2));
    /**
     * Static because it is set in the static earlierRun and read later by a test.
     */
    private static String target;

    /**
     * The unstubbed mock's getComponents returns an empty list (Mockito's default for List), so at
     * first the application knows no collectors.
     */
    @MockitoBean
    private AdccServerProvider adccServerProvider;
    @Autowired
    private DataCleanupJobService dataCleanupJobService;
    @Autowired
    private ExportJobService exportJobService;
    @Autowired
    private GrpcStubService grpcStubService;

    /**
     * Runs before the application starts: the store and history as an earlier version left them.
     */
    @BeforeAll
    static void earlierRun() throws Exception {
        // The application is not running yet, so the store is written over a direct connection.
        JdbcTemplate db = connect(ownDatabase());
        // Three rows, each a different case: RUNNING from this host, RUNNING from another host,
        // and DONE from this host; only the first must be closed at startup.
        db.update("INSERT INTO adcc.job_history (job_name, job_group, host_id, status, start_date) VALUES "
                + "('Export job', 'Export job group', '127.0.0.1', 'RUNNING', now() - interval '1 hour'), "
                + "('Export job', 'Export job group', 'other-host', 'RUNNING', now() - interval '1 hour'), "
                + "('Data cleanup job', 'Data cleanup job group', '127.0.0.1', 'DONE', now() - interval '2 hours')");
        // The target gets the required tables, so the export job can later be enabled and run
        // against it.
        target = createDatabase("s8_test_target", "stubs/migration/export_target.sql", "stubs/migration/export_target_pg.sql");

        Properties quartz = new Properties();
        // Quartz's JDBC store keys its rows by scheduler name, so the application sees these jobs
        // only if its scheduler has the same name.
        quartz.put("org.quartz.scheduler.instanceName", "adcc-scheduler");
        quartz.put("org.quartz.threadPool.threadCount", "1");
        quartz.put("org.quartz.jobStore.class", "org.quartz.impl.jdbcjobstore.JobStoreTX");
        quartz.put("org.quartz.jobStore.driverDelegateClass", "org.quartz.impl.jdbcjobstore.PostgreSQLDelegate");
        // The prefix includes the quartz schema, so this instance writes into the same tables the
        // application reads.
        quartz.put("org.quartz.jobStore.tablePrefix", "quartz.qrtz_");
        quartz.put("org.quartz.jobStore.dataSource", "store");
        quartz.put("org.quartz.dataSource.store.driver", "org.postgresql.Driver");
        quartz.put("org.quartz.dataSource.store.URL", PG + ownDatabase());
        quartz.put("org.quartz.dataSource.store.user", "postgres");
        quartz.put("org.quartz.dataSource.store.password", "");
        quartz.put("org.quartz.dataSource.store.provider", "hikaricp");
        // getScheduler does not start the scheduler; scheduleJob below writes directly to the
        // store, and nothing fires.
        org.quartz.Scheduler earlier = new StdSchedulerFactory(quartz).getScheduler();
        try {
            JobDataMap cleanup = new JobDataMap();
            cleanup.put("expire duration", 86400000L);
            cleanup.put("batch size", 100);
            cleanup.put("cron expression", "0 0 22 * * ? *");
            TriggerKey cleanupTrigger = new TriggerKey("Data cleanup trigger", "Data cleanup trigger group");
            earlier.scheduleJob(JobBuilder.newJob(DataCleanupJob.class).withIdentity(CLEANUP_JOB).storeDurably().build(),
                    TriggerBuilder.newTrigger().withIdentity(cleanupTrigger).usingJobData(cleanup)
                            .withSchedule(CronScheduleBuilder.cronSchedule("0 0 22 * * ? *")).build());
            // The paused trigger is what makes the rewritten cleanup job report itself as
            // disabled.
            earlier.pauseTrigger(cleanupTrigger);

            JobDataMap export = new JobDataMap();
            export.put("cron expression", "0 0 3 * * ? *");
            export.put("batch size", 500);
            // The connection object goes into the map as is, so it is stored in serialized form
            // inside the job data.
            export.put("database connection", new DatabaseConnectionDto(PG + target, "postgres", ""));
            export.put("database type", TargetExportDatabaseType.PG);
            export.put("interval", 7);
            export.put("delay", 0);
            export.put("is export resource groups", false);
            export.put("is export sessions", false);
            // The export trigger is left unpaused, so after the rewrite the export job must report
            // itself as enabled.
            earlier.scheduleJob(JobBuilder.newJob(ExportJob.class).withIdentity(EXPORT_JOB).storeDurably().build(),
                    TriggerBuilder.newTrigger().withIdentity("Export trigger", "Export trigger group").usingJobData(export)
                            .withSchedule(CronScheduleBuilder.cronSchedule("0 0 3 * * ? *")).build());
        } finally {
            // Shutting down releases this instance's connection pool before the application opens
            // the store.
            earlier.shutdown();
        }
        // the export position, stored by a version whose position classes lived in the scheduler
        ExportDto position = ExportJobRegister.getDefaultExportDto(7);
        position.setQueryDto(new ExportQueryDto(LEGACY_POSITION, 1));
        position.setTransactionDto(new ExportTransactionDto(LEGACY_POSITION, 1));
        // The position is serialized inside a JobDataMap by itself, producing the serialized-map
        // bytes that Quartz keeps in the job_data column.
        JobDataMap state = new JobDataMap();
        state.put("export dto", position);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(state);
        }
        // Both position classes get the package names they had in the earlier layout, in their
        // class descriptors and in the field signatures that refer to them.
        byte[] legacy = rename(bytes.toByteArray(), "io.arenadata.adcc.querydb.query.export.ExportQueryDto",
                "io.arenadata.adcc.scheduler.service.dto.export.ExportQueryDto");
        legacy = rename(legacy, "io.arenadata.adcc.querydb.transaction.export.ExportTransactionDto",
                "io.arenadata.adcc.scheduler.service.dto.export.ExportTransactionDto");
        // ISO_8859_1 maps each byte to one char, so string searches work on the raw bytes; no
        // current package name may remain, and the signature form must be present.
        assertThat(new String(legacy, StandardCharsets.ISO_8859_1)).doesNotContain("querydb")
                .contains("Lio/arenadata/adcc/scheduler/service/dto/export/ExportQueryDto;");
        // The job detail's data is overwritten directly in the table; the cast passes the byte
        // array as a single bind parameter.
        db.update("UPDATE quartz.qrtz_job_details SET job_data = ? WHERE job_name = 'Export job'", (Object) legacy);
    }

    @Test
    void runningHistoryRowsOfThisHostAreClosed() {
        // Only rows started over 30 minutes ago are selected, which are the three seeded rows and
        // none written since; the local RUNNING row gains UNKNOWN, an error text and an end date,
        // while the others are untouched.
        assertThat(own.queryForList("SELECT host_id || ' ' || status || ' ' || coalesce(error_msg, '-') || ' ' || (end_date IS NOT NULL) "
                + "FROM adcc.job_history WHERE start_date < now() - interval '30 minutes' ORDER BY id", String.class))
                .containsExactly("127.0.0.1 UNKNOWN Job was not finished true", "other-host RUNNING - false",
                        "127.0.0.1 DONE - false");
    }

    @Test
    void oldJobDataIsRewritten() throws Exception {
        // Cron, expire duration and batch size come from the old per-field map, and enabled comes
        // from the paused trigger.
        DataCleanupJobInfoDto cleanup = dataCleanupJobService.getInfo();
        assertThat(List.of(cleanup.isEnabled(), cleanup.getCronExpression(), cleanup.getExpireDuration(), cleanup.getBatchSize()))
                .containsExactly(false, "0 0 22 * * ? *", 86400000L, 100);
        assertThat(scheduler.getTrigger(new TriggerKey("Data cleanup trigger", "Data cleanup trigger group")).getJobDataMap())
                .containsOnlyKeys("job-config", "schema-version");

        ExportJobInfoDto export = exportJobService.getInfo();
        // The export settings come from the old map: cron, batch size 500, interval 7 and the
        // target URL from the serialized connection.
        assertThat(List.of(export.isEnabled(), export.getCronExpression(), export.getBatchSize(), export.getInterval(),
                export.getDatabaseConnectionDto().getJdbcUrl())).containsExactly(true, "0 0 3 * * ? *", 500, 7, PG + target);

        // the old position is read when the job runs: only what finished after it is exported
        own.update("INSERT INTO adcc.cluster (id, cluster_name, version) VALUES (7, 'c7', 7)");
        own.update("INSERT INTO adcc.cluster_database (cluster_id, database, export_metrics_enabled) VALUES (7, 'db7', true)");
        // Query 11 finished three hours ago, before the two-hour-old position, and query 12 one
        // hour ago, after it.
        own.update("INSERT INTO adcc.query (queryid, label, status, cluster, database, finish_at) VALUES "
                + "(11, 'before', 'DONE', 7, 'db7', now() - interval '3 hours'), (12, 'after', 'DONE', 7, 'db7', now() - interval '1 hour')");
        runJob(EXPORT_JOB);

        // Only 12 arriving in the target shows that the position stored under the old class names
        // was read.
        assertThat(connect(target).queryForList("SELECT query_id FROM adcc.query", Long.class)).containsExactly(12L);
        // After the run, the job detail's data is stored in the new layout, with no old keys left.
        assertThat(scheduler.getJobDetail(EXPORT_JOB).getJobDataMap()).containsOnlyKeys("job-state", "schema-version");
    }

    @Test
    void stubsToCollectorsAreRefreshedOnSchedule() throws Exception {
        Server collector = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", 0))
                .addService(new AdccUpdateServiceGrpc.AdccUpdateServiceImplBase() {
                    @Override
                    public void healthCheck(Empty request, StreamObserver<Empty> responseObserver) {
                        responseObserver.onNext(Empty.getDefaultInstance());
                        responseObserver.onCompleted();
                    }
                }).build().start();
        try {
            // Before discovery returns any component, the service has no stub to call and returns
            // an empty result.
            assertThat(grpcStubService.execute(stub -> stub.healthCheck(Empty.getDefaultInstance()))).isEmpty();
            // Once discovery lists the collector with role QUERY, the 300 ms refresh must pick it
            // up within the 10-second wait.
            when(adccServerProvider.getComponents()).thenReturn(List.of(DiscoveryModel.BackendServer.newBuilder()
                    .setId("collector").setTarget("127.0.0.1:" + collector.getPort()).addRoles("QUERY").build()));

            await().atMost(java.time.Duration.ofSeconds(10)).until(() ->
                    grpcStubService.execute(stub -> stub.healthCheck(Empty.getDefaultInstance())).isPresent());
        } finally {
            // The server is stopped in finally, so a failed wait does not leave it running for
            // later tests.
            collector.shutdownNow();
        }
    }

    @Test
    void quartzFiresJobsFromItsStoreAndRecordsThem() throws Exception {
        // This test alone starts the scheduler that auto-startup left off, and waits for a DONE
        // history row that Quartz itself produced.
        scheduler.start();
        try {
            await().atMost(java.time.Duration.ofSeconds(20)).until(() -> own.queryForObject(
                    "SELECT count(*) FROM adcc.job_history WHERE job_name = 'Count statistic move job' AND status = 'DONE'",
                    Long.class) > 0);
        } finally {
            // standby stops firing without shutting the scheduler down, so the class's other tests
            // keep a usable scheduler.
            scheduler.standby();
        }
    }

    /**
     * Renames a class in a Java serialization stream: every modified-UTF string equal to the name,
     * and every field type signature naming it, with its two-byte length.
     */
    private static byte[] rename(byte[] stream, String from, String to) {
        // The first pass rewrites the dotted name used in class descriptors; the second rewrites
        // the L...; slash form used in field type signatures.
        byte[] result = replace(stream, from, to);
        return replace(result, "L" + from.replace('.', '/') + ";", "L" + to.replace('.', '/') + ";");
    }

    /**
     * The scan copies byte by byte and, at each match, emits the replacement and jumps past the
     * whole pattern, so matches never overlap. Because the pattern includes the length prefix, a
     * shorter name that is a prefix of a longer one does not match inside it.
     */
    private static byte[] replace(byte[] stream, String from, String to) {
        byte[] pattern = withLength(from);
        byte[] replacement = withLength(to);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < stream.length) {
            if (matches(stream, i, pattern)) {
                out.writeBytes(replacement);
                i += pattern.length;
            } else {
                out.write(stream[i++]);
            }
        }
        return out.toByteArray();
    }

    /**
     * Builds the two-byte big-endian length that precedes strings in the stream, followed by the
     * UTF-8 bytes; a 55-byte name gives 0, 55 and then the 55 bytes.
     */
    private static byte[] withLength(String text) {
        byte[] utf = text.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[utf.length + 2];
        result[0] = (byte) (utf.length >> 8);
        result[1] = (byte) utf.length;
        System.arraycopy(utf, 0, result, 2, utf.length);
        return result;
    }

    private static boolean matches(byte[] stream, int offset, byte[] pattern) {
        // Returns false when the pattern would run past the end of the stream, so tail positions
        // never index out of bounds.
        if (offset + pattern.length > stream.length) {
            return false;
        }
        for (int j = 0; j < pattern.length; j++) {
            if (stream[offset + j] != pattern[j]) {
                return false;
            }
        }
        return true;
    }
}
