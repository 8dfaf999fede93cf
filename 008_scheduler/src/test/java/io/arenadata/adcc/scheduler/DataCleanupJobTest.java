/*
 * Seeds six rows, ids 1 to 6, into every table the cleanup job covers: ids 1 to 5 are six days old
 * and id 6 is one hour old. The test then enables the job with a five-day retention and a batch
 * size of 2, runs it once and checks that only id 6 survives everywhere. With five old ids and a
 * batch of 2, the deletion has to span several rounds.
 */
package io.arenadata.adcc.scheduler;

import io.arenadata.adcc.scheduler.service.DataCleanupJobService;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The data-cleanup job deletes from the own database what is older than the retention, in id
 * ranges and query-group rounds of the batch size, and keeps the rest.
 */
class DataCleanupJobTest extends SchedulerTestSupport {
    private static final JobKey JOB = new JobKey("Data cleanup job", "Data cleanup job group");
    /**
     * 5 * 24 * 3600 = 432000 in int, and multiplying by 1000L gives 432000000 as a long.
     */
    private static final long FIVE_DAYS_MS = 5 * 24 * 3600 * 1000L;

    @Autowired
    private DataCleanupJobService dataCleanupJobService;

    @Test
    void deletesRowsOlderThanRetentionInBatchesAndKeepsNewerOnes() throws Exception {
        // ids grow with time, as the collector writes them; "old" is six days back, "new" one hour
        for (int id = 1; id <= 6; id++) {
            // ids 1 to 5 fall before the five-day cutoff and id 6 after it.
            String at = id <= 5 ? "now() - interval '6 days'" : "now() - interval '1 hour'";
            own.update("INSERT INTO adcc.job_history (id, job_name, job_group, host_id, status, start_date) "
                    + "VALUES (?, 'j', 'g', 'h', 'DONE', " + at + ")", id);
            own.update("INSERT INTO adcc.query (queryid, label, status, cluster, submitted) VALUES (?, ?, 'DONE', 1, " + at + ")",
                    id, "q" + id);
            own.update("INSERT INTO adcc.query_error (queryid, message) VALUES (?, 'e')", id);
            own.update("INSERT INTO adcc.node (queryid, nodeid) VALUES (?, 1)", id);
            own.update("INSERT INTO adcc.node_metric (queryid, nodeid, content) VALUES (?, 1, 0)", id);
            own.update("INSERT INTO adcc.cluster_query_metric (queryid) VALUES (?)", id);
            own.update("INSERT INTO adcc.segment_query_metric (queryid, seg_id) VALUES (?, 0)", id);
            own.update("INSERT INTO adcc.cluster_spill_metric (queryid) VALUES (?)", id);
            own.update("INSERT INTO adcc.transaction (txn_id, status, cluster, start_time) VALUES (?, 'COMMITTED', 1, " + at + ")", id);
            own.update("INSERT INTO adcc.cluster_txn_metric (txn_id) VALUES (?)", id);
            own.update("INSERT INTO adcc.segment_txn_metric (txn_id, seg_id) VALUES (?, 0)", id);
            own.update("INSERT INTO adcc.audit_auth (id, time, username, auth_type, type, result) "
                    + "VALUES (?, " + at + ", 'u', 'ADB', 'AUTH', 'FAILED')", id);
            own.update("INSERT INTO adcc.audit_auth_adb (auth_id, cluster) VALUES (?, 1)", id);
            own.update("INSERT INTO adcc.audit_operation (id, object_name, operation_time) VALUES (?, 'o', " + at + ")", id);
            // metric_counters has no id column, so each row is shifted by id seconds to keep its
            // timestamp distinct; id 3, for example, is six days ago plus 3 seconds.
            own.update("INSERT INTO adcc.metric_counters (datetime, cluster) VALUES (" + at + " + ? * interval '1 second', 1)", id);
            own.update("INSERT INTO adcc.query_group (group_id, last_submitted) VALUES (?, " + at + ")", id);
            own.update("INSERT INTO adcc.group_plan_node (group_id, nodeid) VALUES (?, 1)", id);
        }
        // Moves the history sequence to 100, so the job's own history row gets an id above the
        // seeded 1 to 6; the final check then looks only at ids <= 6.
        own.queryForObject("SELECT setval('adcc.job_history_id_seq', 100)", Long.class);
        // The cron expression only sets a schedule; the test triggers the job itself through
        // runJob.
        dataCleanupJobService.enable("0 0 23 * * ? *", FIVE_DAYS_MS, 2);

        runJob(JOB);

        assertThat(lastHistory("Data cleanup job")).isEqualTo("DONE");
        // These child tables are keyed by queryid and must lose ids 1 to 5 together with their
        // parent query rows.
        for (String table : List.of("query", "query_error", "node", "node_metric", "cluster_query_metric",
                "segment_query_metric", "cluster_spill_metric")) {
            assertThat(ids(table, "queryid")).as(table).containsExactly(6L);
        }
        for (String table : List.of("transaction", "cluster_txn_metric", "segment_txn_metric")) {
            assertThat(ids(table, "txn_id")).as(table).containsExactly(6L);
        }
        assertThat(ids("audit_auth", "id")).containsExactly(6L);
        assertThat(ids("audit_auth_adb", "auth_id")).containsExactly(6L);
        assertThat(ids("audit_operation", "id")).containsExactly(6L);
        assertThat(ids("query_group", "group_id")).containsExactly(6L);
        assertThat(ids("group_plan_node", "group_id")).containsExactly(6L);
        // The remaining metric_counters row is the one stamped one hour ago plus 6 seconds.
        assertThat(own.queryForObject("SELECT count(*) FROM adcc.metric_counters", Long.class)).isEqualTo(1L);
        // the job's own history row and the recent one stay
        assertThat(own.queryForList("SELECT id FROM adcc.job_history WHERE id <= 6", Long.class)).containsExactly(6L);
    }

    /**
     * Table and column names are concatenated straight into the SQL, so only the fixed names from
     * this class may be passed.
     */
    private List<Long> ids(String table, String column) {
        return own.queryForList("SELECT " + column + " FROM adcc." + table + " ORDER BY 1", Long.class);
    }
}
