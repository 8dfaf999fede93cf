/*
 * Turns export entities into rows of JDBC parameters and writes them in batches to a target
 * database. Each public insert method maps its collection to one Object[] per entity, in the
 * column order of its INSERT statement. It then picks either the caller's overriding SQL or the
 * built-in statement, and passes both, with a matching array of SQL types, to insert. insert gets
 * a JdbcTemplate for the connection from templateProvider, runs one batch and adds up the reported
 * row counts. An empty collection returns 0 before any database work.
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
import io.arenadata.adcc.scheduler.export.ExportJdbcTemplateProvider;

import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Spring bean whose only constructor, generated by Lombok, takes the final templateProvider field.
 */
@Component
@RequiredArgsConstructor
public class ExportTargetDaoSupport {

    /**
     * Resolved afresh inside insert on every call, so each batch uses whatever template the
     * provider returns for the given connection.
     */
    public final ExportJdbcTemplateProvider templateProvider;

    // insert queries

    protected static final String INSERT_QUERIES_QUERY = "INSERT INTO adcc.query (query_id, status, pid, " +
            "submitted, run_at, finish_at, username, database, resource_group, planner, querytext, plantext, " +
            "session_id, cluster_id, queued_time, run_time, sql_id, tags) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Parallel to the 18 placeholders of INSERT_QUERIES_QUERY: entry i types parameter i of every
     * row. tags is bound as Types.OTHER, which leaves the concrete column type to the driver and
     * database. An overriding query is bound with this same array, so it must keep 18 placeholders
     * in this order.
     */
    private static final int[] INSERT_QUERIES_QUERY_TYPES = new int[]{
            Types.BIGINT, Types.VARCHAR, Types.INTEGER, Types.TIMESTAMP, Types.TIMESTAMP, Types.TIMESTAMP,
            Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.INTEGER,
            Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.OTHER
    };

    /**
     * Writes one row per query entity and returns the summed batch counts. A null overriddenQuery
     * selects INSERT_QUERIES_QUERY; any non-null value is used verbatim.
     */
    public int insertQueries(Collection<ExportQueryEntity> entities, DatabaseConnectionDto databaseConnectionDto, String overriddenQuery) {
        // Returning early skips resolving a template and sending an empty batch. A null collection
        // is not handled here and fails on this call.
        if (entities.isEmpty()) {
            return 0;
        }

        // Element order must match both the column list and INSERT_QUERIES_QUERY_TYPES; getCluster
        // fills cluster_id and getTags fills the OTHER-typed slot.
        List<Object[]> argsList = entities.stream()
                .map(entity -> new Object[]{
                        entity.getQueryId(),
                        entity.getStatus(),
                        entity.getPid(),
                        entity.getSubmitted(),
                        entity.getRunAt(),
                        entity.getFinishAt(),
                        entity.getUsername(),
                        entity.getDatabase(),
                        entity.getResourceGroup(),
                        entity.getPlanner(),
                        entity.getQueryText(),
                        entity.getPlanText(),
                        entity.getSessionId(),
                        entity.getCluster(),
                        entity.getQueuedTime(),
                        entity.getRunTime(),
                        entity.getSqlId(),
                        entity.getTags()
                })
                .toList();

        // Only null falls back to the default; the overriding text is otherwise not checked.
        var query = Optional.ofNullable(overriddenQuery).orElse(INSERT_QUERIES_QUERY);
        return insert(
                databaseConnectionDto,
                query,
                argsList,
                INSERT_QUERIES_QUERY_TYPES
        );
    }

    // insert query error

    protected static final String INSERT_QUERY_ERROR_QUERY = "INSERT INTO adcc.query_error (id, query_id, seg_id, slice_id, message) " +
            "VALUES (?, ?, ?, ?, ?)";
    /**
     * Five types, one per placeholder of INSERT_QUERY_ERROR_QUERY: both ids BIGINT, segment and
     * slice INTEGER, message VARCHAR.
     */
    private static final int[] INSERT_QUERY_ERROR_QUERY_TYPES = new int[]{
            Types.BIGINT, Types.BIGINT, Types.INTEGER, Types.INTEGER, Types.VARCHAR
    };

    /**
     * Writes error rows keyed by their own id and the owning query_id; the result is the total row
     * count the driver reports for the batch.
     */
    public int insertQueryErrors(Collection<ExportQueryErrorEntity> entities, DatabaseConnectionDto databaseConnectionDto, String overriddenQuery) {
        if (entities.isEmpty()) {
            return 0;
        }

        // Positions 0 to 4 line up with id, query_id, seg_id, slice_id and message.
        List<Object[]> argsList = entities.stream()
                .map(entity -> new Object[]{
                        entity.getId(),
                        entity.getQueryId(),
                        entity.getSegId(),
                        entity.getSliceId(),
                        entity.getMessage()
                })
                .toList();

        // A non-null override must still take these five parameters in this order, because the
        // type array is fixed.
        var query = Optional.ofNullable(overriddenQuery).orElse(INSERT_QUERY_ERROR_QUERY);
        return insert(
                databaseConnectionDto,
                query,
                argsList,
                INSERT_QUERY_ERROR_QUERY_TYPES
        );
    }

    // insert query cluster system metrics

    protected static final String INSERT_QUERY_CLUSTER_SYSTEM_METRICS_QUERY = "INSERT INTO adcc.cluster_query_metric " +
            "(query_id, spill, spill_abs_seg, spill_skew, spill_hosts, spill_skew_abs_seg, spill_hosts_abs, " +
            "cpu_usage_percent_avg, cpu_usage_percent_skew, cpu_usage_percent_sum, " +
            "read_bytes_avg, read_bytes_max, read_bytes_skew, read_bytes_sum, " +
            "write_bytes_avg, write_bytes_max, write_bytes_skew, write_bytes_sum, " +
            "mem_avg, mem_max, mem_skew, mem_sum, " +
            "vmem_avg, vmem_max, vmem_skew, vmem_sum, " +
            "cpu_usage_total, read_bytes_total, write_bytes_total, cpu_per_proc) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Thirty types for thirty placeholders, aligned by position. Averages, skews,
     * cpu_usage_percent_sum and cpu_per_proc are DOUBLE; query_id, spill counts, maxima, byte and
     * memory sums and the totals are BIGINT. Reordering a column in the SQL without reordering
     * this array binds values with the wrong type.
     */
    private static final int[] INSERT_QUERY_CLUSTER_SYSTEM_METRICS_QUERY_TYPES = new int[]{
            Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT, Types.DOUBLE,
            Types.DOUBLE, Types.DOUBLE, Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT,
            Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT,
            Types.DOUBLE, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.DOUBLE
    };

    /**
     * Writes one per-query cluster metrics row per entity, using the same empty check, override
     * and batch path as the other inserts.
     */
    public int insertQueryClusterSystemMetrics(Collection<ExportQueryClusterSystemMetricsEntity> entities, DatabaseConnectionDto databaseConnectionDto, String overriddenQuery) {
        if (entities.isEmpty()) {
            return 0;
        }

        // Thirty getters in the exact column order of the statement; adding a metric means
        // changing the SQL, this array and the type array together.
        List<Object[]> argsList = entities.stream()
                .map(entity -> new Object[]{
                        entity.getQueryId(),
                        entity.getSpill(),
                        entity.getSpillAbsSeg(),
                        entity.getSpillSkew(),
                        entity.getSpillHosts(),
                        entity.getSpillSkewAbsSeg(),
                        entity.getSpillHostsAbs(),
                        entity.getCpuUsagePercentAvg(),
                        entity.getCpuUsagePercentSkew(),
                        entity.getCpuUsagePercentSum(),
                        entity.getReadBytesAvg(),
                        entity.getReadBytesMax(),
                        entity.getReadBytesSkew(),
                        entity.getReadBytesSum(),
                        entity.getWriteBytesAvg(),
                        entity.getWriteBytesMax(),
                        entity.getWriteBytesSkew(),
                        entity.getWriteBytesSum(),
                        entity.getMemAvg(),
                        entity.getMemMax(),
                        entity.getMemSkew(),
                        entity.getMemSum(),
                        entity.getVmemAvg(),
                        entity.getVmemMax(),
                        entity.getVmemSkew(),
                        entity.getVmemSum(),
                        entity.getCpuUsageTotal(),
                        entity.getReadBytesTotal(),
                        entity.getWriteBytesTotal(),
                        entity.getCpuPerProc()
                })
                .toList();

        // The default statement is used whenever overriddenQuery is null.
        var query = Optional.ofNullable(overriddenQuery).orElse(INSERT_QUERY_CLUSTER_SYSTEM_METRICS_QUERY);
        return insert(
                databaseConnectionDto,
                query,
                argsList,
                INSERT_QUERY_CLUSTER_SYSTEM_METRICS_QUERY_TYPES
        );
    }

    // insert transactions

    protected static final String INSERT_TRANSACTIONS_QUERY = "INSERT INTO adcc.transaction (txn_id, status, pid, " +
            "start_time, end_time, username, database, resource_group, session_id, cluster_id, tags) " +
            "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Eleven types matching INSERT_TRANSACTIONS_QUERY. tags is Types.OTHER as in the query insert,
     * and session_id and cluster_id are INTEGER.
     */
    private static final int[] INSERT_TRANSACTIONS_QUERY_TYPES = new int[]{
            Types.BIGINT, Types.VARCHAR, Types.INTEGER, Types.TIMESTAMP, Types.TIMESTAMP,
            Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.OTHER
    };

    /**
     * Writes transaction rows; unlike the query insert, the cluster value comes from getClusterId.
     */
    public int insertTransactions(Collection<ExportTransactionEntity> entities, DatabaseConnectionDto databaseConnectionDto, String overriddenQuery) {
        if (entities.isEmpty()) {
            return 0;
        }

        // Order follows txn_id through tags in the column list.
        List<Object[]> argsList = entities.stream()
                .map(entity -> new Object[]{
                        entity.getTxnId(),
                        entity.getStatus(),
                        entity.getPid(),
                        entity.getStartTime(),
                        entity.getEndTime(),
                        entity.getUsername(),
                        entity.getDatabase(),
                        entity.getResourceGroup(),
                        entity.getSessionId(),
                        entity.getClusterId(),
                        entity.getTags()
                })
                .toList();

        // Falls back to INSERT_TRANSACTIONS_QUERY when no override is given.
        var query = Optional.ofNullable(overriddenQuery).orElse(INSERT_TRANSACTIONS_QUERY);
        return insert(
                databaseConnectionDto,
                query,
                argsList,
                INSERT_TRANSACTIONS_QUERY_TYPES
        );
    }

    /**
     * Always throws UnsupportedOperationException here; nothing in this class calls it, so only
     * code that overrides it can supply a real statement.
     */
    public String getResourceGroupQuery() {
        throw new UnsupportedOperationException("Such operation is not supported by default implementation");
    }

    // insert audit auth

    protected static final String INSERT_AUDIT_AUTH_QUERY = "INSERT INTO adcc.audit_auth (id, time, username, session_time, " +
            "session, host, auth_type, type, result, message)" +
            " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Ten types; here id is INTEGER, while the query and error ids above are BIGINT. time and
     * session_time are TIMESTAMP and the rest are VARCHAR.
     */
    private static final int[] INSERT_AUDIT_AUTH_QUERY_TYPES = new int[]{
            Types.INTEGER, Types.TIMESTAMP, Types.VARCHAR, Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR,
            Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR
    };

    /**
     * Writes authentication audit rows through the shared batch path and returns the summed count.
     */
    public int insertAuditAuth(Collection<ExportAuditAuthEntity> entities, DatabaseConnectionDto databaseConnectionDto, String overriddenQuery) {
        if (entities.isEmpty()) {
            return 0;
        }

        // Values follow the column order id, time, username, session_time, session, host,
        // auth_type, type, result, message.
        List<Object[]> argsList = entities.stream()
                .map(entity -> new Object[]{
                        entity.getId(),
                        entity.getTime(),
                        entity.getUsername(),
                        entity.getSessionTime(),
                        entity.getSession(),
                        entity.getHost(),
                        entity.getAuthType(),
                        entity.getType(),
                        entity.getResult(),
                        entity.getMessage()
                })
                .toList();

        // A null override selects INSERT_AUDIT_AUTH_QUERY.
        var query = Optional.ofNullable(overriddenQuery).orElse(INSERT_AUDIT_AUTH_QUERY);
        return insert(
                databaseConnectionDto,
                query,
                argsList,
                INSERT_AUDIT_AUTH_QUERY_TYPES
        );
    }

    // insert audit auth adb

    protected static final String INSERT_AUDIT_AUTH_ADB_QUERY = "INSERT INTO adcc.audit_auth_adb " +
            "(auth_id, pid, database, port, segment, transaction, cmd_count, cluster) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Eight types. pid and segment are bound as VARCHAR and cmd_count as VARCHAR, while auth_id,
     * port, transaction and cluster are INTEGER.
     */
    private static final int[] INSERT_AUDIT_AUTH_ADB_QUERY_TYPES = new int[]{
            Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.INTEGER
    };

    /**
     * Takes AuditAuthAdbDto rather than an entity class but otherwise follows the same steps:
     * empty check, row mapping, query choice, batch.
     */
    public int insertAuditAuthAdb(Collection<AuditAuthAdbDto> entities, DatabaseConnectionDto databaseConnectionDto, String overriddenQuery) {
        if (entities.isEmpty()) {
            return 0;
        }

        // auth_id comes first, so each row is tied to an audit_auth id.
        List<Object[]> argsList = entities.stream()
                .map(entity -> new Object[]{
                        entity.getAuthId(),
                        entity.getPid(),
                        entity.getDatabase(),
                        entity.getPort(),
                        entity.getSegment(),
                        entity.getTransaction(),
                        entity.getCmdCount(),
                        entity.getCluster()
                })
                .toList();

        // Resolves the statement, then inserts with the fixed eight-entry type array.
        var query = Optional.ofNullable(overriddenQuery).orElse(INSERT_AUDIT_AUTH_ADB_QUERY);
        return insert(databaseConnectionDto, query, argsList, INSERT_AUDIT_AUTH_ADB_QUERY_TYPES);
    }

    // insert audit operation

    protected static final String INSERT_AUDIT_OPERATION_QUERY = "INSERT INTO adcc.audit_operation (id, object_name, object_type, " +
            "operation_type, operation_result, operation_time, username, hostname, diffs, session) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Ten types for INSERT_AUDIT_OPERATION_QUERY; only operation_time is TIMESTAMP, id is INTEGER,
     * and diffs and session are VARCHAR.
     */
    private static final int[] INSERT_AUDIT_OPERATION_QUERY_TYPES = new int[]{
            Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP,
            Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR
    };

    /**
     * Writes operation audit rows and returns the number of rows reported by the batch.
     */
    public int insertAuditOperation(Collection<ExportAuditOperationEntity> entities, DatabaseConnectionDto databaseConnectionDto, String overriddenQuery) {
        if (entities.isEmpty()) {
            return 0;
        }

        // Column order runs id, object_name, object_type, operation_type, operation_result,
        // operation_time, username, hostname, diffs, session.
        List<Object[]> argsList = entities.stream()
                .map(entity -> new Object[]{
                        entity.getId(),
                        entity.getObjectName(),
                        entity.getObjectType(),
                        entity.getOperationType(),
                        entity.getOperationResult(),
                        entity.getOperationTime(),
                        entity.getUsername(),
                        entity.getHostname(),
                        entity.getDiffs(),
                        entity.getSession()
                })
                .toList();

        // The override, when given, replaces the whole statement but still receives ten
        // parameters.
        var query = Optional.ofNullable(overriddenQuery).orElse(INSERT_AUDIT_OPERATION_QUERY);
        return insert(
                databaseConnectionDto,
                query,
                argsList,
                INSERT_AUDIT_OPERATION_QUERY_TYPES
        );
    }

    // insert cluster

    protected static final String INSERT_CLUSTER_QUERY = "INSERT INTO adcc.cluster (id, name, version) VALUES (?, ?, ?)";
    /**
     * Three types for id, name and version; the trailing comma is legal in a Java array
     * initializer and adds no element.
     */
    private static final int[] INSERT_CLUSTER_QUERY_TYPES = new int[]{
            Types.INTEGER, Types.VARCHAR, Types.INTEGER,
    };

    /**
     * Writes cluster rows (id, name, version) from ClusterDto objects.
     */
    public int insertClusterConnection(Collection<ClusterDto> entities, DatabaseConnectionDto databaseConnectionDto, String overriddenQuery) {
        if (entities.isEmpty()) {
            return 0;
        }

        // Three values per row, matching the three placeholders.
        List<Object[]> argsList = entities.stream()
                .map(entity -> new Object[]{
                        entity.getId(),
                        entity.getName(),
                        entity.getVersion()
                })
                .toList();

        // Same choice between override and default as the other inserts.
        var query = Optional.ofNullable(overriddenQuery).orElse(INSERT_CLUSTER_QUERY);
        return insert(databaseConnectionDto, query, argsList, INSERT_CLUSTER_QUERY_TYPES);
    }

    // insert sessions

    protected static final String INSERT_SESSION_QUERY = "INSERT INTO adcc.session (cluster_id, cluster_version, " +
            "datetime, datid, datname, " +
            "pid, sess_id, usesysid, usename, application_name, " +
            "client_addr, client_hostname, client_port, " +
            "backend_start, xact_start, query_start, state_change, " +
            "waiting, state, query, waiting_reason, " +
            "rsgid, rsgname, rsgqueueduration, " +
            "waiting_for_session_id) VALUES " +
            "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?)";
    /**
     * Twenty-five types for the 25 placeholders of INSERT_SESSION_QUERY. waiting is BOOLEAN,
     * rsgqueueduration DOUBLE, datid, usesysid and rsgid BIGINT, and the five time columns
     * TIMESTAMP.
     */
    private static final int[] INSERT_SESSION_QUERY_TYPES = new int[]{
            Types.INTEGER, Types.INTEGER, Types.TIMESTAMP, Types.BIGINT, Types.VARCHAR,
            Types.INTEGER, Types.INTEGER, Types.BIGINT, Types.VARCHAR, Types.VARCHAR,
            Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.TIMESTAMP, Types.TIMESTAMP,
            Types.TIMESTAMP, Types.TIMESTAMP, Types.BOOLEAN, Types.VARCHAR, Types.VARCHAR,
            Types.VARCHAR, Types.BIGINT, Types.VARCHAR, Types.DOUBLE, Types.INTEGER
    };

    /**
     * Writes session snapshots; each entity becomes one row carrying its cluster id and version
     * with the session fields.
     */
    public int insertSession(Collection<SessionEntity> entities, DatabaseConnectionDto databaseConnectionDto, String overriddenQuery) {
        if (entities.isEmpty()) {
            return 0;
        }

        // Twenty-five values in column order; getCluster fills cluster_id, and
        // getWaitingForSessionId is the last, INTEGER-typed, parameter.
        List<Object[]> argsList = entities.stream()
                .map(entity -> new Object[]{
                        entity.getCluster(),
                        entity.getClusterVersion(),
                        entity.getDatetime(),
                        entity.getDatid(),
                        entity.getDatname(),
                        entity.getPid(),
                        entity.getSessId(),
                        entity.getUsesysid(),
                        entity.getUsename(),
                        entity.getApplicationName(),
                        entity.getClientAddr(),
                        entity.getClientHostname(),
                        entity.getClientPort(),
                        entity.getBackendStart(),
                        entity.getXactStart(),
                        entity.getQueryStart(),
                        entity.getStateChange(),
                        entity.getWaiting(),
                        entity.getState(),
                        entity.getQuery(),
                        entity.getWaitingReason(),
                        entity.getRsgid(),
                        entity.getRsgname(),
                        entity.getRsgqueueduration(),
                        entity.getWaitingForSessionId()
                })
                .toList();

        // A null overriddenQuery selects INSERT_SESSION_QUERY.
        var query = Optional.ofNullable(overriddenQuery).orElse(INSERT_SESSION_QUERY);
        return insert(
                databaseConnectionDto,
                query,
                argsList,
                INSERT_SESSION_QUERY_TYPES
        );
    }

    // insert relation statistic

    protected static final String INSERT_RELATION_STATISTIC_QUERY = "insert into adcc.relation_statistic (" +
            "    \"date\", " +
            "    cluster, " +
            "    database, " +
            "    \"schema\", " +
            "    relation, " +
            "    username, " +
            "    total_count_per_day, " +
            "    last_access_at) values (" +
            "    ?, " +
            "    ?, " +
            "    ?, " +
            "    ?, " +
            "    ?, " +
            "    ?, " +
            "    ?, " +
            "    ?) ";
    /**
     * Eight types; date is bound as DATE, while last_access_at is a full TIMESTAMP and
     * total_count_per_day is INTEGER.
     */
    private static final int[] INSERT_RELATION_STATISTIC_TYPES = new int[]{
            Types.DATE, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.TIMESTAMP
    };

    /**
     * Writes per-day relation access statistics, one row per entity, and returns the summed count.
     */
    public int insertRelationStatistic(Collection<ExportRelationStatisticEntity> entities, DatabaseConnectionDto databaseConnectionDto, String overriddenQuery) {
        if (entities.isEmpty()) {
            return 0;
        }

        // date, cluster, database, schema, relation, username, total_count_per_day and
        // last_access_at, in that order.
        List<Object[]> argsList = entities.stream()
                .map(entity -> new Object[]{
                        entity.getDate(),
                        entity.getCluster(),
                        entity.getDatabase(),
                        entity.getSchema(),
                        entity.getRelation(),
                        entity.getUsername(),
                        entity.getTotalCountPerDay(),
                        entity.getLastAccessAt()
                })
                .toList();

        // Falls back to INSERT_RELATION_STATISTIC_QUERY when no override is passed.
        var query = Optional.ofNullable(overriddenQuery).orElse(INSERT_RELATION_STATISTIC_QUERY);
        return insert(
                databaseConnectionDto,
                query,
                argsList,
                INSERT_RELATION_STATISTIC_TYPES
        );
    }

    /**
     * Common sink for every insert method. The query, each Object[] in argsList and type must
     * agree in length and order. Spring's JdbcTemplate.batchUpdate returns one count per row, and
     * these are summed: three rows each inserting one record give [1, 1, 1] and a result of 3.
     * Exceptions raised by the provider or the batch reach the caller unchanged.
     */
    protected int insert(DatabaseConnectionDto databaseConnectionDto, String query,
                         List<Object[]> argsList, int[] type) {
        // The template is looked up on each call and not cached in this class.
        return Arrays.stream(templateProvider.get(databaseConnectionDto)
                .batchUpdate(
                        query, argsList,
                        type
                )).sum();
    }
}
