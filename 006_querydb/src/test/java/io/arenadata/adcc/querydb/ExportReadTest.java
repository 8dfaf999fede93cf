/*
 * Exercises the export reads of QueryDao, TransactionDao and WaitEventDao on a PostgreSQL database
 * created for the class. rows inserts all fixtures once, with times taken from two timestamps
 * fixed at class load. Every test reads through a cursor object holding the row it last saw, plus
 * a map or set of the clusters (and databases) to include. Pages must resume strictly after the
 * cursor and order by finish time before id, and several fixtures are shaped to check this.
 */
package io.arenadata.adcc.querydb;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.querydb.query.QueryDao;
import io.arenadata.adcc.querydb.query.export.ExportQueryClusterSystemMetricsEntity;
import io.arenadata.adcc.querydb.query.export.ExportQueryDto;
import io.arenadata.adcc.querydb.query.export.ExportQueryEntity;
import io.arenadata.adcc.querydb.query.export.ExportQueryErrorEntity;
import io.arenadata.adcc.querydb.transaction.TransactionDao;
import io.arenadata.adcc.querydb.transaction.export.ExportTransactionDto;
import io.arenadata.adcc.querydb.transaction.export.ExportTransactionEntity;
import io.arenadata.adcc.querydb.waitevent.WaitEventDao;
import io.arenadata.adcc.querydb.waitevent.WaitEventEntity;
import io.arenadata.adcc.querydb.waitevent.WaitEventExportState;

import com.github.luben.zstd.Zstd;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The export reads of 008_scheduler: finished queries (with their errors and metrics), transactions and
 * wait events, paged after the last exported row and limited to the chosen cluster databases.
 */
@SpringBootTest(classes = QueryDbTestSupport.TestApplication.class)
class ExportReadTest extends QueryDbTestSupport {
    /**
     * Computed once from the shared system clock, so inserts and assertions see the same instants.
     */
    private static final Timestamp HOUR_AGO = Timestamp.valueOf(LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK).minusHours(1));
    private static final Timestamp TWO_HOURS_AGO = Timestamp.valueOf(LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK).minusHours(2));

    @Autowired
    private QueryDao queryDao;
    @Autowired
    private TransactionDao transactionDao;
    @Autowired
    private WaitEventDao waitEventDao;

    @DynamicPropertySource
    static void database(DynamicPropertyRegistry registry) throws Exception {
        createDatabase(registry);
    }

    @BeforeAll
    static void rows(@Autowired @Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate) {
        // Every query gets status DONE and the same tags. The placeholders are id, label,
        // submitted, finish time, cluster, database, plain text, compressed text and plan.
        String insertQuery = "INSERT INTO adcc.query (queryid, label, status, submitted, finish_at, cluster, database, "
                + "querytext, querytext_c, plantext, tags) VALUES (?, ?, 'DONE', ?, ?, ?, ?, ?, ?, ?, '{\"app\": \"etl\"}')";
        // q1 stores its text only Zstd-compressed and has a plan; the read must give back select
        // 1.
        jdbcTemplate.update(insertQuery, 1, "q1", TWO_HOURS_AGO, HOUR_AGO, 1, "db1", null,
                Zstd.compress("select 1".getBytes(StandardCharsets.UTF_8)), "plan 1");
        jdbcTemplate.update(insertQuery, 2, "q2", TWO_HOURS_AGO, HOUR_AGO, 1, "db1", "select 2", null, null);
        // q3 is in a database no test selects, and q4 has no finish time, so neither one is
        // exported.
        jdbcTemplate.update(insertQuery, 3, "q3", TWO_HOURS_AGO, HOUR_AGO, 1, "other", "select 3", null, null);
        jdbcTemplate.update(insertQuery, 4, "q4", TWO_HOURS_AGO, null, 1, "db1", "select 4", null, null);
        // q6 has the higher id but finished first
        jdbcTemplate.update(insertQuery, 5, "q5", TWO_HOURS_AGO, HOUR_AGO, 2, "db2", "select 5", null, null);
        jdbcTemplate.update(insertQuery, 6, "q6", TWO_HOURS_AGO, Timestamp.valueOf(HOUR_AGO.toLocalDateTime().minusMinutes(30)), 2,
                "db2", "select 6", null, null);
        // Only q2 has an error; q1 has both a query metric and a spill row, while q2 has a query
        // metric only.
        jdbcTemplate.update("INSERT INTO adcc.query_error (queryid, seg_id, slice_id, message) VALUES (2, 0, 1, 'division by zero')");
        jdbcTemplate.update("INSERT INTO adcc.cluster_query_metric (queryid, cpu_usage_total, mem_max) VALUES (1, 2500, 64)");
        jdbcTemplate.update("INSERT INTO adcc.cluster_spill_metric (queryid, spill) VALUES (1, 1024)");
        jdbcTemplate.update("INSERT INTO adcc.cluster_query_metric (queryid, cpu_usage_total) VALUES (2, 1000)");

        String insertTransaction = "INSERT INTO adcc.transaction (txn_id, status, start_time, end_time, cluster, database, "
                + "tm_id, session_id, backend_id, lxid) VALUES (?, ?::adcc.txn_status, ?, ?, 1, ?, 1, ?, 1, ?)";
        // Transactions 1 and 2 are in db1 on cluster 1; 3 is in another database.
        jdbcTemplate.update(insertTransaction, 1, "COMMITTED", TWO_HOURS_AGO, HOUR_AGO, "db1", 10, 1);
        jdbcTemplate.update(insertTransaction, 2, "ABORTED", TWO_HOURS_AGO, HOUR_AGO, "db1", 11, 2);
        jdbcTemplate.update(insertTransaction, 3, "COMMITTED", TWO_HOURS_AGO, HOUR_AGO, "other", 12, 3);

        String insertWait = "INSERT INTO adcc.wait (wait_id, status, pid, session_id, ccnt, seg_id, cluster, event_type, event, "
                + "start_time, end_time) VALUES (?, ?::adcc.wait_status, 1, 10, 1, ?, ?, 'Lock', 'relation', ?, ?)";
        // The arguments are wait id, status, segment, cluster, start and end. Waits 1 to 3 ended
        // an hour ago (3 is on cluster 2), and wait 4 is still active.
        jdbcTemplate.update(insertWait, 1, "ENDED", 0, 1, TWO_HOURS_AGO, HOUR_AGO);
        jdbcTemplate.update(insertWait, 2, "ENDED", 1, 1, TWO_HOURS_AGO, HOUR_AGO);
        jdbcTemplate.update(insertWait, 3, "ENDED", 2, 2, TWO_HOURS_AGO, HOUR_AGO);
        jdbcTemplate.update(insertWait, 4, "ACTIVE", 3, 1, TWO_HOURS_AGO, null);
    }

    @Test
    void readsFinishedQueriesPageByPage() {
        Map<Integer, java.util.Collection<String>> databases = Map.of(1, List.of("db1"));
        // The cursor is TWO_HOURS_AGO with id 0 and the page size is 1. q1 and q2 both qualify
        // with equal finish times, and q1 comes first by id.
        var first = queryDao.get(new ExportQueryDto(TWO_HOURS_AGO, 0), databases, 1, 7, 0);
        assertThat(first).extracting(ExportQueryEntity::getQueryId).containsExactly(1L);
        ExportQueryEntity query = first.iterator().next();
        assertThat(query.getQueryText()).isEqualTo("select 1");
        assertThat(query.getPlanText()).isEqualTo("plan 1");
        assertThat(query.getStatus()).isEqualTo("DONE");

        // Resuming from q1's finish time and id skips q1 but keeps q2, which has the same finish
        // time and a higher id; q3 and q4 stay out.
        var next = queryDao.get(new ExportQueryDto(query.getFinishAt(), query.getQueryId()), databases, 10, 7, 0);
        assertThat(next).extracting(ExportQueryEntity::getQueryId).containsExactly(2L);
        // A null plantext reads back as an empty string.
        assertThat(next.iterator().next().getPlanText()).isEmpty();

        assertThat(queryDao.getErrors(List.of(1L, 2L))).extracting(ExportQueryErrorEntity::getMessage)
                .containsExactly("division by zero");
        // q2 has no spill row, yet it still gets a metrics entry.
        var metrics = queryDao.getClusterMetrics(List.of(1L, 2L));
        assertThat(metrics).extracting(ExportQueryClusterSystemMetricsEntity::getQueryId).containsExactlyInAnyOrder(1L, 2L);
        var first1 = metrics.stream().filter(m -> m.getQueryId() == 1L).findFirst().orElseThrow();
        assertThat(first1.getSpill()).isEqualTo(1024L);
        // The stored 2500 reads back as 2, so the DAO scales this metric rather than passing it
        // through.
        assertThat(first1.getCpuUsageTotal()).isEqualTo(2L);
    }

    @Test
    void pagesFollowTheFinishTimeTheNextPageResumesFrom() {
        // On cluster 2, q6 ended half an hour before q5, so with a page of one it comes first even
        // though its id is higher.
        assertThat(queryDao.get(new ExportQueryDto(TWO_HOURS_AGO, 0), Map.of(2, List.of("db2")), 1, 7, 0))
                .extracting(ExportQueryEntity::getQueryId).containsExactly(6L);
    }

    @Test
    void readsFinishedTransactionsOfChosenDatabases() {
        // Returned in id order, with the enum status as text.
        var transactions = transactionDao.get(new ExportTransactionDto(TWO_HOURS_AGO, 0), Map.of(1, List.of("db1")), 10, 7, 0);
        assertThat(transactions).extracting(ExportTransactionEntity::getTxnId).containsExactly(1L, 2L);
        assertThat(transactions).extracting(ExportTransactionEntity::getStatus).containsExactly("COMMITTED", "ABORTED");
    }

    @Test
    void readsEndedWaitEventsAfterTheCursor() {
        Timestamp now = Timestamp.valueOf(LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK));
        // Waits 1 and 2 both ended at HOUR_AGO, yet the cursor built from HOUR_AGO, now, 1 and 1L
        // skips wait 1 and returns 2 and 3; wait 4 has no end time.
        var page = waitEventDao.getForExport(new WaitEventExportState(HOUR_AGO, now, 1, 1L), Set.of(1, 2), 10);
        assertThat(page).extracting(WaitEventEntity::getWaitId).containsExactly(2L, 3L);
        // From an earlier cursor, the cluster set {2} leaves only wait 3.
        assertThat(waitEventDao.getForExport(new WaitEventExportState(TWO_HOURS_AGO, now, 0, 0L), Set.of(2), 10))
                .extracting(WaitEventEntity::getWaitId).containsExactly(3L);
    }
}
