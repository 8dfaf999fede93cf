/*
 * Enumerates the parameterized PostgreSQL statements that write query, node, spill, error,
 * transaction, relation-statistic, query-group and wait-event rows. Each constant pairs its SQL
 * with the java.sql.Types code of every ? placeholder, so a caller can bind values by position.
 * Most statements come in pairs. The plain form finds queryid through a subselect on query.label,
 * so an unknown label matches no row and nothing is written. The _ID form binds queryid as a
 * BIGINT instead, which changes the parameter list. Most status and state updates assign the
 * incoming value only when the stored PostgreSQL enum value sorts before it, so a late, earlier
 * status leaves the row unchanged. In the finish updates, (? <> '') IS NOT TRUE keeps the stored
 * resource_group when the bound value is null or empty, for example '' keeps it and 'rg1' replaces
 * it.
 */
package io.arenadata.adcc.service;

import java.sql.Types;

import lombok.Getter;

/**
 * Lombok generates getQuery() and getTypes(), which implement SimpleQueryType and QueryType.
 * name() comes from Enum itself.
 */
@Getter
public enum PostgresQueryType implements SimpleQueryType {
    // Node metric update by label
    NODE_METRIC_CREATE("INSERT INTO node_metric (queryid, nodeid, content, count) " +
        "SELECT queryid, ?, ?, ? FROM query WHERE label=? " +
        "ON CONFLICT (queryid, nodeid, content) " +
        "DO UPDATE SET count = ? where node_metric.count < ?",
        Types.INTEGER, Types.INTEGER, Types.BIGINT, Types.VARCHAR, Types.BIGINT, Types.BIGINT
    ),

    // Node create by label
    NODE_CREATE("INSERT INTO node" +
        " (queryid, nodeid, estimated, cost, state, children, nodetype, relation, operationkeys, schema, slice_id)" +
        " SELECT queryid, ?, ?, ?, 'INITIALIZE', ?, ?, ?, ?, ?, ?" +
        " from query where label=?" +
        " ON CONFLICT (queryid, nodeid) DO NOTHING",
        Types.INTEGER, Types.DOUBLE, Types.DOUBLE,
        Types.ARRAY, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR
    ),

    // Node update by label and nodeid
    NODE_UPDATE("UPDATE node SET " +
        "state = CASE WHEN state < ?::adcc.node_state THEN ?::node_state ELSE state END, " +
        "node_start = CASE WHEN 'EXECUTING' = ? THEN ? ELSE node_start END, " +
        "node_finish = CASE WHEN ? in ('FINISHED', 'ERROR', 'UNREACHABLE', 'UNKNOWN') AND (node_finish IS NULL) THEN ? ELSE node_finish END " +
        "WHERE queryid = (SELECT queryid FROM query WHERE label = ?) AND nodeid = ?",
        Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.VARCHAR, Types.TIMESTAMP, Types.VARCHAR, Types.INTEGER
    ),

    // Node update by label and nodeid
    NODE_UPDATE_START_FINISH("UPDATE node SET " +
        "state = CASE WHEN state < ?::adcc.node_state THEN ?::node_state ELSE state END, " +
        "node_start = ?, " +
        "node_finish = ? " +
        "WHERE queryid=(SELECT queryid FROM query WHERE label = ?) AND nodeid = ?",
        Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR, Types.INTEGER
    ),

    // Query update by label
    QUERY_UPDATE("UPDATE query SET " +
        "status = CASE WHEN status < ?::adcc.query_status THEN ?::query_status ELSE status END " +
        "WHERE label = ?",
        Types.VARCHAR, Types.VARCHAR, Types.VARCHAR
    ),

    // Query update by label
    QUERY_UPDATE_RUN_AT("UPDATE query SET " +
        "status = CASE WHEN status < 'RUNNING'::adcc.query_status OR status = 'WAITING'::adcc.query_status THEN ?::query_status ELSE status END, " +
        "queued_time = CASE WHEN submitted IS NOT NULL THEN extract(epoch from ?::timestamp) - extract(epoch from submitted) ELSE queued_time END, " +
        "run_time = CASE WHEN finish_at IS NOT NULL THEN extract(epoch from finish_at) - extract(epoch from ?::timestamp) ELSE run_time END, " +
        "run_at = ? " +
        "WHERE label = ?",
        Types.VARCHAR, Types.TIMESTAMP, Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR
    ),

    // Query update by label
    QUERY_UPDATE_FINISH_AT("UPDATE query SET " +
        "status = CASE WHEN status < ?::adcc.query_status THEN ?::query_status ELSE status END," +
        "run_time = CASE WHEN run_at IS NOT NULL THEN extract(epoch from ?::timestamp) - extract(epoch from run_at) ELSE run_time END, " +
        "finish_at = ?, " +
        "blocked = false, " +
        "resource_group = CASE WHEN (? <> '') IS NOT TRUE THEN resource_group ELSE ? END " +
        "WHERE label = ?",
        Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR
    ),
    // Query update by label
    QUERY_UPDATE_RUN_FINISH_AT("UPDATE query SET " +
            "status = CASE WHEN status < ?::adcc.query_status THEN ?::query_status ELSE status END, " +
            "queued_time = CASE WHEN submitted IS NOT NULL THEN extract(epoch from ?::timestamp) - extract(epoch from submitted) ELSE queued_time END, " +
            "run_time = ? - ?, " +
            "run_at = ?, " +
            "finish_at = ?, " +
            "blocked = false, " +
            "resource_group = CASE WHEN (? <> '') IS NOT TRUE THEN resource_group ELSE ? END " +
            "WHERE label = ?",
            Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.BIGINT, Types.BIGINT, Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR
    ),
    // Query update by label
    QUERY_UPDATE_PLANNER("UPDATE query SET " +
        "plantext = CASE WHEN analyzed THEN plantext ELSE ? END, " +
        "planner = ?::planner_type, " +
        "root_node = coalesce(?, root_node), " +
        "analyzed = CASE WHEN analyzed THEN true ELSE ? END, " +
        "plantext_c = CASE WHEN analyzed THEN plantext_c ELSE ? END " +
        "WHERE label = ?",
        Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.BOOLEAN, Types.BINARY, Types.VARCHAR
    ),

    /**
     * Inserts one error row per call with no conflict clause, so repeating a call adds another
     * row. The label subselect inserts nothing when no query has that label.
     */
    QUERY_ERROR_CREATE("INSERT INTO query_error (queryid, seg_id, slice_id, message) " +
        "SELECT queryid, ?, ?, ? FROM query WHERE label=? ",
        Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR
    ),

    /**
     * Can change several rows, namely every RUNNING query in the cluster with the given pid whose
     * run_at is later than the bound timestamp. Parameters are group, cluster, pid, timestamp.
     */
    QUERY_UPDATE_RESOURCE_GROUP("UPDATE query SET " +
        "resource_group = ? WHERE cluster = ? AND status = 'RUNNING'::query_status " +
        "AND pid = ? AND run_at > ? ",
        Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.TIMESTAMP
    ),

    /**
     * Keeps one counter row per day and key, as defined by the statistic_unique constraint. On a
     * conflict the incoming count is added to the stored one and last_access_at is overwritten.
     * For example, stored 5 plus incoming 3 gives 8.
     */
    RELATION_STATISTIC_CREATE("INSERT INTO adcc.relation_statistic(" +
        "total_count_per_day, last_access_at, date, backend_server, \"cluster\", \"database\", \"schema\", relation, username" +
        ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?) " +
        "ON CONFLICT ON CONSTRAINT statistic_unique " +
        "DO UPDATE SET " +
        "total_count_per_day = adcc.relation_statistic.total_count_per_day + EXCLUDED.total_count_per_day, " +
        "last_access_at = EXCLUDED.last_access_at",
        Types.INTEGER, Types.TIMESTAMP, Types.DATE, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR
    ),

    /**
     * Uses the same parameter order as RELATION_STATISTIC_CREATE, so the same bound values fit
     * both statements. Being a plain UPDATE, it changes zero rows when no matching row exists and
     * never creates one.
     */
    RELATION_STATISTIC_UPDATE("UPDATE adcc.relation_statistic SET " +
        "total_count_per_day = relation_statistic.total_count_per_day + ?, " +
        "last_access_at = ? " +
        "WHERE date = ? AND backend_server = ? AND cluster = ? AND database = ? AND schema = ? AND relation = ? AND username = ?",
        Types.INTEGER, Types.TIMESTAMP, Types.DATE, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR
    ),

    // Node metric update by id
    NODE_METRIC_CREATE_ID("INSERT INTO node_metric (queryid, nodeid, content, count) " +
        "VALUES (?, ?, ?, ?) " +
        "ON CONFLICT (queryid, nodeid, content) " +
        "DO UPDATE SET count = ? where node_metric.count < ?",
        Types.BIGINT, Types.INTEGER, Types.INTEGER, Types.BIGINT, Types.BIGINT, Types.BIGINT
    ),

    // Node create by id
    NODE_CREATE_ID("INSERT INTO node" +
        " (queryid, nodeid, estimated, cost, state, children, nodetype, relation, operationkeys, schema, slice_id)" +
        " VALUES(?, ?, ?, ?, 'INITIALIZE', ?, ?, ?, ?, ?, ?)" +
        " ON CONFLICT (queryid, nodeid) DO NOTHING",
        Types.BIGINT, Types.INTEGER, Types.DOUBLE, Types.DOUBLE,
        Types.ARRAY, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER
    ),

    // Node update by id
    NODE_UPDATE_ID("UPDATE node SET " +
        "state = CASE WHEN state < ?::adcc.node_state THEN ?::node_state ELSE state END, " +
        "node_start = CASE WHEN 'EXECUTING' = ? THEN ? ELSE node_start END, " +
        "node_finish = CASE WHEN ? in ('FINISHED', 'ERROR', 'UNREACHABLE', 'UNKNOWN') AND (node_finish IS NULL) THEN ? ELSE node_finish END " +
        "WHERE queryid = ? AND nodeid = ?",
        Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.VARCHAR, Types.TIMESTAMP, Types.BIGINT, Types.INTEGER
    ),

    // Node update by id
    NODE_UPDATE_START_FINISH_ID("UPDATE node SET " +
        "state = CASE WHEN state < ?::adcc.node_state THEN ?::node_state ELSE state END, " +
        "node_start = ?, " +
        "node_finish = ? " +
        "WHERE queryid = ? AND nodeid = ?",
        Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.TIMESTAMP, Types.BIGINT, Types.INTEGER
    ),

    // Query update by id
    QUERY_UPDATE_ID("UPDATE query SET " +
        "status = CASE WHEN status < ?::adcc.query_status THEN ?::query_status ELSE status END " +
        "where queryid = ?",
        Types.VARCHAR, Types.VARCHAR, Types.BIGINT
    ),

    // Query update by id
    QUERY_UPDATE_RUN_AT_ID("UPDATE query SET " +
        "status = CASE WHEN status < 'RUNNING'::adcc.query_status OR status = 'WAITING'::adcc.query_status THEN ?::query_status ELSE status END, " +
        "queued_time = CASE WHEN submitted IS NOT NULL THEN extract(epoch from ?::timestamp) - extract(epoch from submitted) ELSE queued_time END, " +
        "run_time = CASE WHEN finish_at IS NOT NULL THEN extract(epoch from finish_at) - extract(epoch from ?::timestamp) ELSE run_time END, " +
        "run_at = ? " +
        "where queryid = ?",
        Types.VARCHAR, Types.TIMESTAMP, Types.TIMESTAMP, Types.TIMESTAMP, Types.BIGINT
    ),

    // Query update by id
    QUERY_UPDATE_FINISH_AT_ID("UPDATE query SET " +
        "status = CASE WHEN status < ?::adcc.query_status THEN ?::query_status ELSE status END, " +
        "run_time = CASE WHEN run_at IS NOT NULL THEN extract(epoch from ?::timestamp) - extract(epoch from run_at) ELSE run_time END, " +
        "finish_at = ?, " +
        "blocked = false, " +
        "resource_group = CASE WHEN (? <> '') IS NOT TRUE THEN resource_group ELSE ? END " +
        "where queryid = ?",
        Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR, Types.BIGINT
    ),

    // Query update by id
    QUERY_UPDATE_RUN_FINISH_AT_ID("UPDATE query SET " +
            "status = CASE WHEN status < ?::adcc.query_status THEN ?::query_status ELSE status END, " +
            "queued_time = CASE WHEN submitted IS NOT NULL THEN extract(epoch from ?::timestamp) - extract(epoch from submitted) ELSE queued_time END, " +
            "run_time = ? - ?, " +
            "run_at = ?, " +
            "finish_at = ?," +
            "blocked = false, " +
            "resource_group = CASE WHEN (? <> '') IS NOT TRUE THEN resource_group ELSE ? END " +
            "where queryid = ?",
            Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.BIGINT, Types.BIGINT, Types.TIMESTAMP, Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR, Types.BIGINT
    ),

    // Query update by id
    QUERY_UPDATE_PLANNER_ID("UPDATE query SET " +
        "plantext = CASE WHEN analyzed THEN plantext ELSE ? END, " +
        "planner = ?::planner_type, " +
        "root_node = coalesce(?, root_node), " +
        "analyzed = CASE WHEN analyzed THEN true ELSE ? END, " +
        "plantext_c = CASE WHEN analyzed THEN plantext_c ELSE ? END " +
        "WHERE queryid = ?",
        Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.BOOLEAN, Types.BINARY, Types.BIGINT
    ),

    /**
     * Binds queryid directly instead of resolving it from a label. Like the label form, it has no
     * conflict clause.
     */
    QUERY_ERROR_CREATE_ID("INSERT INTO query_error (queryid, seg_id, slice_id, message) " +
        "VALUES (?, ?, ?, ?)",
        Types.BIGINT, Types.INTEGER, Types.INTEGER, Types.VARCHAR
    ),

    /**
     * Parameters 1-6 are the insert values in column order and 7 is the label. On a conflict,
     * spill, spill_skew and spill_hosts (8-10) take the latest report. The three absolute columns
     * only grow, because each pair (11-12, 13-14, 15-16) binds the candidate twice, once to
     * compare and once to assign. For example, a stored spill_abs_seg of 100 stays 100 for an
     * incoming 80 and becomes 120 for an incoming 120. A null stored value is always replaced.
     */
    CLUSTER_SPILL_UPDATE("INSERT INTO cluster_spill_metric (queryid, spill, spill_abs_seg, spill_skew, spill_hosts, spill_hosts_abs, spill_skew_abs_seg) " +
        "SELECT queryid, ?, ?, ?, ?, ?, ? from query where label = ? " +
        "ON CONFLICT (queryid) DO UPDATE SET spill = ?, spill_skew = ?, spill_hosts = ?, " +
        "spill_abs_seg = CASE WHEN cluster_spill_metric.spill_abs_seg IS NULL OR cluster_spill_metric.spill_abs_seg < ? THEN ? ELSE cluster_spill_metric.spill_abs_seg END, " +
        "spill_hosts_abs = CASE WHEN cluster_spill_metric.spill_hosts_abs IS NULL OR cluster_spill_metric.spill_hosts_abs < ? THEN ? ELSE cluster_spill_metric.spill_hosts_abs END, " +
        "spill_skew_abs_seg = CASE WHEN cluster_spill_metric.spill_skew_abs_seg IS NULL OR cluster_spill_metric.spill_skew_abs_seg < ? THEN ? ELSE cluster_spill_metric.spill_skew_abs_seg END",
        Types.BIGINT, Types.BIGINT, Types.DOUBLE, Types.BIGINT, Types.BIGINT, Types.DOUBLE, Types.VARCHAR, Types.BIGINT, Types.DOUBLE, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.DOUBLE, Types.DOUBLE
    ),

    /**
     * Same upsert as CLUSTER_SPILL_UPDATE, but queryid is bound first in place of the label. The
     * count stays at 16 parameters.
     */
    CLUSTER_SPILL_UPDATE_ID("INSERT INTO cluster_spill_metric (queryid, spill, spill_abs_seg, spill_skew, spill_hosts, spill_hosts_abs, spill_skew_abs_seg) " +
        "VALUES (?, ?, ?, ?, ?, ?, ?) " +
        "ON CONFLICT (queryid) DO UPDATE SET spill = ?, spill_skew = ?, spill_hosts = ?, " +
        "spill_abs_seg = CASE WHEN cluster_spill_metric.spill_abs_seg IS NULL OR cluster_spill_metric.spill_abs_seg < ? THEN ? ELSE cluster_spill_metric.spill_abs_seg END, " +
        "spill_hosts_abs = CASE WHEN cluster_spill_metric.spill_hosts_abs IS NULL OR cluster_spill_metric.spill_hosts_abs < ? THEN ? ELSE cluster_spill_metric.spill_hosts_abs END, " +
        "spill_skew_abs_seg = CASE WHEN cluster_spill_metric.spill_skew_abs_seg IS NULL OR cluster_spill_metric.spill_skew_abs_seg < ? THEN ? ELSE cluster_spill_metric.spill_skew_abs_seg END",
        Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.DOUBLE, Types.BIGINT, Types.BIGINT, Types.DOUBLE, Types.BIGINT, Types.DOUBLE, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.DOUBLE, Types.DOUBLE
    ),

    /**
     * Stores one row per query and segment. The first report wins, and later ones for the same
     * seg_id are ignored.
     */
    SEGMENT_SPILL_CREATE("INSERT INTO adcc.segment_spill_metric (queryid, seg_id, size, num_files) " +
        "SELECT queryid, ?, ?, ? from query where label = ? " +
        "ON CONFLICT (queryid, seg_id) DO NOTHING",
        Types.INTEGER, Types.BIGINT, Types.INTEGER, Types.VARCHAR
    ),

    /**
     * Same as SEGMENT_SPILL_CREATE, with queryid bound first instead of looked up by label.
     */
    SEGMENT_SPILL_CREATE_ID("INSERT INTO adcc.segment_spill_metric (queryid, seg_id, size, num_files) " +
        "VALUES (?, ?, ?, ?) ON CONFLICT (queryid, seg_id) DO NOTHING",
        Types.BIGINT, Types.INTEGER, Types.BIGINT, Types.INTEGER
    ),

    /**
     * Overwrites status unconditionally, with no ordering guard like the query and node updates
     * have. The row is matched on backend_id, lxid, tm_id, session_id and cluster.
     */
    TRANSACTION_UPDATE("UPDATE adcc.transaction " +
        "SET status = ?::adcc.txn_status " +
        "WHERE backend_id = ? AND lxid = ? AND tm_id = ? AND session_id = ? AND cluster = ?",
        Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER
    ),

    /**
     * Same match as TRANSACTION_UPDATE, and it also sets end_time from the second parameter.
     */
    TRANSACTION_UPDATE_FINISH("UPDATE adcc.transaction " +
        "SET status = ?::adcc.txn_status, end_time = ? " +
        "WHERE backend_id = ? AND lxid = ? AND tm_id = ? AND session_id = ? AND cluster = ?",
        Types.VARCHAR, Types.TIMESTAMP, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER
    ),

    /**
     * Same status overwrite as TRANSACTION_UPDATE, keyed only by txn_id.
     */
    TRANSACTION_UPDATE_ID("UPDATE adcc.transaction " +
        "SET status = ?::adcc.txn_status " +
        "WHERE txn_id = ?",
        Types.VARCHAR, Types.BIGINT
    ),

    /**
     * Sets status and end_time, keyed only by txn_id.
     */
    TRANSACTION_UPDATE_FINISH_ID("UPDATE adcc.transaction " +
        "SET status = ?::adcc.txn_status, end_time = ? " +
        "WHERE txn_id = ?",
        Types.VARCHAR, Types.TIMESTAMP, Types.BIGINT
    ),

    /**
     * Upserts by group_id. On a conflict only last_submitted changes, taken from the eleventh
     * parameter, so texts and plans from the first insert are kept. The tenth parameter is cast to
     * adcc.query_group_type.
     */
    QUERY_GROUP_CREATE("INSERT INTO adcc.query_group " +
        "(sql_id, cluster, database, last_submitted, querytext, querytext_\u0441, plantext, plantext_\u0441, group_id, type) " +
        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?::adcc.query_group_type) " +
        "ON CONFLICT (group_id) DO UPDATE " +
        "SET last_submitted = ?",
        Types.BIGINT, Types.INTEGER, Types.VARCHAR, Types.TIMESTAMP,
        Types.VARCHAR, Types.BINARY, Types.VARCHAR, Types.BINARY,
        Types.INTEGER, Types.VARCHAR, Types.TIMESTAMP
    ),

    /**
     * Stores one plan node per (group_id, nodeid), and the first insert wins. children is bound as
     * a JDBC array and slice_id as SMALLINT.
     */
    GROUP_PLAN_NODE_CREATE("INSERT INTO adcc.group_plan_node " +
        "(children, nodetype, relation, schema, slice_id, group_id, nodeid) " +
        "VALUES (?, ?, ?, ?, ?, ?, ?) " +
        "ON CONFLICT (group_id, nodeid) DO NOTHING",
        Types.ARRAY, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
        Types.SMALLINT, Types.INTEGER, Types.INTEGER
    ),
    /**
     * Keys a wait by pid, session, ccnt, segment, cluster, event type and event. A repeat updates
     * status and end_time only when one of them differs, so unchanged rows are not rewritten. A
     * row already ENDED with an end_time is left as is for any incoming values. The first
     * parameter is cast to adcc.wait_status.
     */
    WAIT_EVENT_CREATE("""
                    INSERT INTO adcc.wait(
                        status, pid, session_id, ccnt, seg_id, cluster, event_type, event, start_time, end_time
                    )
                    VALUES(?::adcc.wait_status, ?, ?, ?, ?, ?, ?, ?, ?, ?)
                    ON CONFLICT (pid, session_id, ccnt, seg_id, cluster, event_type, event)
                    DO UPDATE SET
                        status = EXCLUDED.status,
                        end_time = EXCLUDED.end_time
                    WHERE (
                          adcc.wait.status IS DISTINCT FROM EXCLUDED.status
                          OR adcc.wait.end_time IS DISTINCT FROM EXCLUDED.end_time
                          )
                          -- protect records that have already reached the ENDED status.
                          AND NOT
                          (
                            adcc.wait.status = 'ENDED'
                            AND adcc.wait.end_time IS NOT NULL
                          )
                    """,
            Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.INTEGER,
            Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR,
            Types.TIMESTAMP, Types.TIMESTAMP
    );

    /**
     * SQL text whose ? placeholders are bound positionally in the order of types.
     */
    private final String query;
    /**
     * One java.sql.Types code per ? placeholder, in order: index 0 describes the first ?.
     */
    private final int[] types;

    /**
     * The varargs array is stored as passed, and the Lombok getter returns that same array. A
     * caller that writes into it changes the types for every later use of the constant.
     */
    PostgresQueryType(final String query, final int... types) {
        this.query = query;
        this.types = types;
    }

}
