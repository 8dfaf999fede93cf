/*
 * Builds the PostgreSQL INSERT statements that copy exported query, transaction, audit, cluster,
 * session and relation-statistic rows into the adcc schema of a target database. Each method
 * passes its statement, the rows and the target connection to ExportTargetDaoSupport, which runs
 * it. Every statement ends with an ON CONFLICT ... DO NOTHING clause keyed on the table's
 * identifying columns, so a row already in the target is skipped, not overwritten or failed, and
 * the same batch can be sent again. As the @Primary bean, it is the ExportTargetDao that Spring
 * injects when no qualifier is given.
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

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

/**
 * @brief PostgresExportTargetDao provides SQL-queries
 * for exporter to data in ADCC PG storage
 * **/
@Repository
@Primary
public class PostgresExportTargetDao implements ExportTargetDao {
    /**
     * Runs the statements this class builds. The placeholders are positional, so the column order
     * in each statement must match the order in which the support method binds entity fields.
     */
    private final ExportTargetDaoSupport support;

    public PostgresExportTargetDao(ExportTargetDaoSupport support) {
        this.support = support;
    }

    /**
     * @param entities Exporting query source entities
     * @param databaseConnectionDto Connection to the target storage
     * @return Number of synced rows
     * */
    @Override
    public int insertQueries(Collection<ExportQueryEntity> entities,
                             DatabaseConnectionDto databaseConnectionDto) {
        // The 18 columns match 18 placeholders. Because the conflict target is query_id, a query
        // that is exported again keeps the values it already has in the target; later changes to
        // it are not applied.
        return support.insertQueries(entities, databaseConnectionDto, "INSERT INTO adcc.query (" +
                "query_id, " +
                "status, " +
                "pid, " +
                "submitted, " +
                "run_at, " +
                "finish_at, " +
                "username, " +
                "database, " +
                "resource_group, " +
                "planner, " +
                "querytext, " +
                "plantext, " +
                "session_id, " +
                "cluster_id, " +
                "queued_time, " +
                "run_time, " +
                "sql_id, " +
                "tags) " +
                "VALUES (" +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                + getOnConflictQuery("query_id"));
    }

    @Override
    public int insertQueryErrors(Collection<ExportQueryErrorEntity> entities,
                                 DatabaseConnectionDto databaseConnectionDto) {
        // Errors are deduplicated on their own id, not on query_id, so one query can have several
        // error rows.
        return support.insertQueryErrors(entities, databaseConnectionDto, "INSERT INTO adcc.query_error " +
                "(id, query_id, seg_id, slice_id, message) " +
                "VALUES (?, ?, ?, ?, ?)"
                + getOnConflictQuery("id"));
    }

    @Override
    public int insertQueryClusterSystemMetrics(Collection<ExportQueryClusterSystemMetricsEntity> entities,
                                               DatabaseConnectionDto databaseConnectionDto) {
        // The 30 columns match 30 placeholders, split 11 + 10 + 9 over three lines. To add a
        // column, add one "?" to any of those lines and extend the binding in the support method.
        return support.insertQueryClusterSystemMetrics(entities, databaseConnectionDto, "INSERT INTO adcc.cluster_query_metric (" +
                "query_id, " +
                "spill, " +
                "spill_abs_seg, " +
                "spill_skew, " +
                "spill_hosts, " +
                "spill_skew_abs_seg, " +
                "spill_hosts_abs, " +
                "cpu_usage_percent_avg, " +
                "cpu_usage_percent_skew, " +
                "cpu_usage_percent_sum, " +
                "read_bytes_avg, " +
                "read_bytes_max, " +
                "read_bytes_skew, " +
                "read_bytes_sum, " +
                "write_bytes_avg, " +
                "write_bytes_max, " +
                "write_bytes_skew, " +
                "write_bytes_sum, " +
                "mem_avg, " +
                "mem_max, " +
                "mem_skew, " +
                "mem_sum, " +
                "vmem_avg, " +
                "vmem_max, " +
                "vmem_skew, " +
                "vmem_sum, " +
                "cpu_usage_total, " +
                "read_bytes_total, " +
                "write_bytes_total, " +
                "cpu_per_proc) " +
                "VALUES (" +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                " ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                + getOnConflictQuery("query_id"));
    }

    @Override
    public int insertTransactions(Collection<ExportTransactionEntity> entities,
                                  DatabaseConnectionDto databaseConnectionDto) {
        // The 11 columns match 11 placeholders. A transaction already stored under the same txn_id
        // is left unchanged.
        return support.insertTransactions(entities, databaseConnectionDto, "INSERT INTO adcc.transaction (" +
                "txn_id, " +
                "status, " +
                "pid, " +
                "start_time, " +
                "end_time, " +
                "username, " +
                "database, " +
                "resource_group, " +
                "session_id, " +
                "cluster_id, " +
                "tags) " +
                "VALUES(" +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                + getOnConflictQuery("txn_id"));
    }

    @Override
    public int insertAuditAuth(Collection<ExportAuditAuthEntity> entities,
                               DatabaseConnectionDto databaseConnectionDto) {
        // The 10 columns match 10 placeholders, keyed on id.
        return support.insertAuditAuth(entities, databaseConnectionDto, "INSERT INTO adcc.audit_auth (" +
                "id, " +
                "time, " +
                "username, " +
                "session_time, " +
                "session, " +
                "host, " +
                "auth_type, " +
                "type, " +
                "result, " +
                "message) " +
                "VALUES (" +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                + getOnConflictQuery("id"));
    }

    @Override
    public int insertAuditAuthAdb(Collection<AuditAuthAdbDto> entities,
                                  DatabaseConnectionDto databaseConnectionDto) {
        // The 8 columns match 8 placeholders. The conflict target is auth_id, so each auth event
        // keeps at most one ADB detail row.
        return support.insertAuditAuthAdb(entities, databaseConnectionDto, "INSERT INTO adcc.audit_auth_adb (" +
                "auth_id, " +
                "pid, " +
                "database, " +
                "port, " +
                "segment, " +
                "transaction, " +
                "cmd_count, " +
                "cluster) " +
                "VALUES (" +
                "?, ?, ?, ?, ?, ?, ?, ?)"
                + getOnConflictQuery("auth_id"));
    }

    @Override
    public int insertAuditOperation(Collection<ExportAuditOperationEntity> entities,
                                    DatabaseConnectionDto databaseConnectionDto) {
        // The 10 columns match 10 placeholders. This statement places the conflict clause with a
        // trailing "+", so the two parts join the same way as in the other methods.
        return support.insertAuditOperation(entities, databaseConnectionDto, "INSERT INTO adcc.audit_operation (" +
                "id, " +
                "object_name, " +
                "object_type, " +
                "operation_type, " +
                "operation_result, " +
                "operation_time, " +
                "username, " +
                "hostname, " +
                "diffs, " +
                "session) " +
                "VALUES (" +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" +
                getOnConflictQuery("id"));
    }

    @Override
    public int insertClusterConnection(Collection<ClusterDto> entities,
                                       DatabaseConnectionDto databaseConnectionDto) {
        // Cluster rows are keyed on id, so a renamed cluster or a new version for an existing id
        // is not written.
        return support.insertClusterConnection(entities, databaseConnectionDto, "INSERT INTO adcc.cluster " +
                "(id, name, version) " +
                "VALUES (?, ?, ?)" +
                getOnConflictQuery("id"));
    }

    @Override
    public int insertSession(Collection<SessionEntity> entities,
                             DatabaseConnectionDto databaseConnectionDto) {
        // The 25 columns match 25 placeholders (9 + 13 + 3). The composite key means a session
        // gets one row per cluster and datetime; repeating the same snapshot is dropped.
        return support.insertSession(entities, databaseConnectionDto, "INSERT INTO adcc.session " +
                "(cluster_id, cluster_version, datetime, datid, datname, pid, sess_id, usesysid, " +
                "usename, application_name, client_addr, client_hostname, " +
                "client_port, backend_start, xact_start, query_start, state_change, " +
                "waiting, state, query, waiting_reason, rsgid, rsgname, " +
                "rsgqueueduration, waiting_for_session_id) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?" +
                ")" +
                getOnConflictQuery("cluster_id, sess_id, datetime"));
    }

    @Override
    public int insertRelationStatistic(Collection<ExportRelationStatisticEntity> entities,
                                       DatabaseConnectionDto databaseConnectionDto) {
        // The column list quotes "date" and "schema", and its 8 placeholders match 8 columns. The
        // six-column conflict key keeps one row per day, cluster, database, schema, relation and
        // user, so a second export of the same day's figures is discarded rather than merged.
        return support.insertRelationStatistic(entities, databaseConnectionDto, "insert into adcc.relation_statistic ( " +
                "   \"date\", " +
                "    cluster, " +
                "    database, " +
                "    \"schema\", " +
                "    relation, " +
                "    username, " +
                "    total_count_per_day, " +
                "    last_access_at" +
                ") values (" +
                "    ?, " +
                "    ?, " +
                "    ?, " +
                "    ?, " +
                "    ?, " +
                "    ?, " +
                "    ?, " +
                "    ?" +
                ") " + getOnConflictQuery("date, cluster, database, schema, relation, username"));
    }

    @Override
    public TargetExportDatabaseType getType() {
        // Identifies these statements as written for the PG target type.
        return TargetExportDatabaseType.PG;
    }

    /**
     * The leading space lets callers append the clause right after a closing parenthesis. For
     * example, "id" yields " ON CONFLICT (id) DO NOTHING". The columns are inserted verbatim and
     * must match a unique index or constraint, or PostgreSQL rejects the statement.
     */
    private String getOnConflictQuery(String columns){
        return " ON CONFLICT (" + columns + ") DO NOTHING";
    }
}
