/*
 * Writes ADB 6 session samples to the ClickHouse session table and reads them back in two ways.
 * One read gives per-session aggregates of the pids and the earliest backend start; the other
 * gives export pages ordered by datetime, cluster_id and sess_id. create batches one row per
 * SessionEntity, and getAggregate sizes its IN list to the ids. getForExport lets
 * ExportSessionQueryEnricher write the database filter and bind its parameters first, then binds
 * the paging values after them. createExportEntity reverses the bindings of create: the stored
 * tinyint waiting becomes a Boolean again, and nullable columns become boxed values.
 */
package io.arenadata.adcc.metricdb.v6;

import io.arenadata.adcc.common.util.DateTimeUtils;
import io.arenadata.adcc.metricdb.jdbc.ClickhouseHelper;
import io.arenadata.adcc.metricdb.sessions.ExportSessionQueryEnricher;
import io.arenadata.adcc.metricdb.sessions.ExportState;
import io.arenadata.adcc.metricdb.sessions.SessionAggregateEntity;
import io.arenadata.adcc.metricdb.sessions.SessionDao;
import io.arenadata.adcc.metricdb.sessions.SessionEntity;
import io.arenadata.common.StorageVersion;
import io.arenadata.common.tools.LongRunningOperationMonitoring;
import io.arenadata.jdbc.JdbcUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.stereotype.Repository;

/**
 * ADB 6 sessions: the ADB 7 columns plus waiting, waiting_reason, rsgqueueduration and
 * waiting_for_session_id, kept in the session table.
 */
@Repository
public class SessionDaoV6Impl implements SessionDao {
    private static final Logger log = LoggerFactory.getLogger(SessionDaoV6Impl.class);

    /**
     * Twenty-four columns. The placeholder count must equal both the column count and the indexes
     * bound in create, and the text is also create's monitoring label.
     */
    private static final String CREATE_QUERY = "INSERT INTO session " +
            "(cluster_id, datetime, datid, datname, pid, sess_id, usesysid, usename, application_name, client_addr, " +
            "client_hostname, client_port, backend_start, xact_start, query_start, state_change, waiting, state, query, " +
            "waiting_reason, rsgid, rsgname, rsgqueueduration, waiting_for_session_id) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * %s receives one "?" per session id, as in the ADB 7 query.
     */
    private static final String GET_AGGREGATE_QUERY_PATTERN = "SELECT s.sess_id, groupUniqArray(s.pid) AS pids, " +
            "min(s.backend_start) as backend_start FROM session AS s WHERE s.datetime > ? AND cluster_id = ? AND sess_id IN (%s) GROUP BY s.sess_id";
    /**
     * SQL types for the two leading parameters, datetime and cluster_id. getAggregate appends one
     * INTEGER per session id so the type array stays the same length as the argument array.
     */
    private static final int[] GET_AGGREGATE_QUERY_BASE_TYPES = new int[] { Types.TIMESTAMP, Types.INTEGER };

    /**
     * %s is filled by ExportSessionQueryEnricher; the keyset paging is the same as for ADB 7.
     */
    private static final String GET_EXPORT_SESSIONS_QUERY = "SELECT " +
            "cluster_id, datetime, datid, datname, pid, sess_id, usesysid, usename, application_name, client_addr, " +
            "client_hostname, client_port, backend_start, xact_start, query_start, state_change, waiting, state, query, " +
            "waiting_reason, rsgid, rsgname, rsgqueueduration, waiting_for_session_id FROM session WHERE (%s) " +
            "AND datetime < ? AND (datetime > ? OR (datetime = ? AND " +
            "(cluster_id > ? OR (cluster_id = ? AND (sess_id > ?))))) ORDER BY datetime, cluster_id, sess_id ASC LIMIT ?";

    private final ClickhouseHelper clickhouseHelper;

    public SessionDaoV6Impl(ClickhouseHelper clickhouseHelper) {
        this.clickhouseHelper = clickhouseHelper;
    }

    public Set<StorageVersion> getSupportedVersions() {
        return Set.of(StorageVersion.ADB_6);
    }

    @Override
    @LongRunningOperationMonitoring(operation = CREATE_QUERY)
    public void create(int clusterId, Collection<SessionEntity> entities) {
        // Empty input skips the batch, so no mismatch is logged.
        if (entities.isEmpty())
            return;

        // Indexes 1 to 24 follow the column list in CREATE_QUERY.
        int result = clickhouseHelper.batchUpdateAndReturnResultSum(CREATE_QUERY, entities, (ps, entity) -> {
            ps.setInt(1, entity.getCluster());
            ClickhouseHelper.setDateTimeUtc(ps, 2, entity.getDatetime());
            // Nullable numbers go through setObject with an explicit SQL type, so a null binds as
            // SQL NULL of that type instead of failing on unboxing.
            ps.setObject(3, entity.getDatid(), Types.BIGINT);
            ps.setString(4, entity.getDatname());
            ps.setInt(5, entity.getPid());
            ps.setInt(6, entity.getSessId());
            ps.setObject(7, entity.getUsesysid(), Types.BIGINT);
            ps.setString(8, entity.getUsename());
            ps.setString(9, entity.getApplicationName());
            ps.setString(10, entity.getClientAddr());
            ps.setString(11, entity.getClientHostname());
            ps.setObject(12, entity.getClientPort(), Types.INTEGER);
            ClickhouseHelper.setDateTimeUtc(ps, 13, entity.getBackendStart());
            ClickhouseHelper.setDateTimeUtc(ps, 14, entity.getXactStart());
            ClickhouseHelper.setDateTimeUtc(ps, 15, entity.getQueryStart());
            ClickhouseHelper.setDateTimeUtc(ps, 16, entity.getStateChange());
            // waiting is stored as a tinyint: null stays null, true becomes 1 and false 0.
            // createExportEntity reads any non-zero value back as true.
            ps.setObject(17, entity.getWaiting() == null ? null : entity.getWaiting() ? 1 : 0, Types.TINYINT);
            ps.setString(18, entity.getState());
            ps.setString(19, entity.getQuery());
            ps.setString(20, entity.getWaitingReason());
            ps.setObject(21, entity.getRsgid(), Types.BIGINT);
            ps.setString(22, entity.getRsgname());
            ps.setObject(23, entity.getRsgqueueduration(), Types.DOUBLE);
            ps.setObject(24, entity.getWaitingForSessionId(), Types.INTEGER);
        });
        // The returned sum is compared with the entity count. With 5 entities and a sum of 4 the
        // error is logged, and nothing is thrown either way.
        if (entities.size() != result) {
            log.error("Not all entities were saved");
        }
    }

    @Override
    public Collection<SessionAggregateEntity> getAggregate(int clusterId, Collection<Integer> ids,
                                                           Timestamp clusterStartTime) {
        // Without this check the IN list would be empty.
        if (ids.isEmpty()) {
            return List.of();
        }

        // Arguments run clusterStartTime, clusterId, then the ids, matching the placeholders in
        // GET_AGGREGATE_QUERY_PATTERN. For ids [12, 15] they are [start, clusterId, 12, 15], typed
        // [TIMESTAMP, INTEGER, INTEGER, INTEGER]. Only samples after clusterStartTime count, so an
        // id with no such sample is missing from the result rather than returned empty.
        return clickhouseHelper.getJdbcTemplate().query(
                String.format(GET_AGGREGATE_QUERY_PATTERN, ids.stream().map(id -> "?")
                        .collect(Collectors.joining(", "))),
                ArrayUtils.addAll(new Object[] { JdbcUtils.getTimestamp(clusterStartTime), clusterId }, ids.toArray()),
                ArrayUtils.addAll(GET_AGGREGATE_QUERY_BASE_TYPES, ids.stream()
                        .mapToInt(id -> Types.INTEGER).toArray()),
                (resultSet, i) -> new SessionAggregateEntity(clusterId,
                        resultSet.getInt("sess_id"),
                        JdbcUtils.getIntArray(resultSet, "pids"),
                        DateTimeUtils.toTimestamp(resultSet.getObject("backend_start", ZonedDateTime.class))));
    }

    @Override
    public Collection<SessionEntity> getForExport(ExportState exportState,
                                                  Map<Integer, Collection<String>> databasesToExport,
                                                  int limit) {
        // With no databases there is nothing to filter on, so no query runs and an empty page is
        // returned.
        if (databasesToExport.isEmpty()) {
            return List.of();
        }
        // The same enricher instance must both write the WHERE text and bind its parameters, so
        // the placeholder count and the bound values stay in step.
        ExportSessionQueryEnricher enricher = new ExportSessionQueryEnricher(databasesToExport);
        return clickhouseHelper.getJdbcTemplate().query(
                enricher.buildSql(GET_EXPORT_SESSIONS_QUERY),
                (PreparedStatementSetter) ps -> {
                    enricher.setParameters(ps);
                    // The first paging value goes to startIndex + 1, so startIndex is the last
                    // index the enricher used.
                    int startIndex = enricher.getParametersStartIndex();
                    // maxDatetime is an exclusive upper bound. A row is after the cursor when its
                    // datetime is later than minDatetime, or equal with a larger cluster_id, or
                    // both equal with a larger sess_id. That is why minDatetime and lastClusterId
                    // are each bound twice. Example: cursor (t, 2, 40) returns (t, 2, 41) and (t,
                    // 3, 1) but not (t, 2, 40).
                    ClickhouseHelper.setDateTimeUtc(ps, startIndex + 1, exportState.maxDatetime());
                    ClickhouseHelper.setDateTimeUtc(ps, startIndex + 2, exportState.minDatetime());
                    ClickhouseHelper.setDateTimeUtc(ps, startIndex + 3, exportState.minDatetime());
                    ps.setInt(startIndex + 4, exportState.lastClusterId());
                    ps.setInt(startIndex + 5, exportState.lastClusterId());
                    ps.setInt(startIndex + 6, exportState.lastSessionId());
                    // A page holds at most limit rows in ascending key order, so its last row's
                    // datetime, cluster_id and sess_id form the next cursor.
                    ps.setInt(startIndex + 7, limit);
                },
                (resultSet, i) -> createExportEntity(resultSet));
    }

    /**
     * Always stamps the ADB 6 version number. Nullable columns are read as boxed types so SQL NULL
     * stays null instead of becoming 0. waiting is checked with getObject before getInt, because
     * getInt would turn NULL into 0 and so into false.
     */
    private SessionEntity createExportEntity(ResultSet resultSet) throws SQLException {
        return new SessionEntity(
                resultSet.getInt("cluster_id"),
                StorageVersion.ADB_6.versionNumber,
                DateTimeUtils.toTimestamp(resultSet.getObject("datetime", ZonedDateTime.class)),
                resultSet.getObject("datid", Long.class),
                resultSet.getString("datname"),
                resultSet.getInt("pid"),
                resultSet.getInt("sess_id"),
                resultSet.getObject("usesysid", Long.class),
                resultSet.getString("usename"),
                resultSet.getString("application_name"),
                resultSet.getString("client_addr"),
                resultSet.getString("client_hostname"),
                resultSet.getObject("client_port", Integer.class),
                DateTimeUtils.toTimestamp(resultSet.getObject("backend_start", ZonedDateTime.class)),
                DateTimeUtils.toTimestamp(resultSet.getObject("xact_start", ZonedDateTime.class)),
                DateTimeUtils.toTimestamp(resultSet.getObject("query_start", ZonedDateTime.class)),
                DateTimeUtils.toTimestamp(resultSet.getObject("state_change", ZonedDateTime.class)),
                resultSet.getObject("waiting") == null ? null : resultSet.getInt("waiting") != 0,
                resultSet.getString("state"),
                resultSet.getString("query"),
                resultSet.getString("waiting_reason"),
                resultSet.getObject("rsgid", Long.class),
                resultSet.getString("rsgname"),
                resultSet.getObject("rsgqueueduration", Double.class),
                resultSet.getObject("waiting_for_session_id", Integer.class));
    }
}
