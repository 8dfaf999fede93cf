/*
 * Stores and queries ADB 7 session snapshots in the session_v7 ClickHouse table through
 * ClickhouseHelper. create writes a batch of rows. getAggregate groups rows by session id into
 * distinct pids and the earliest backend start. getForExport pages through rows with a keyset on
 * datetime, cluster id and session id. Its database filter comes from ExportSessionQueryEnricher,
 * whose SQL fragment and parameters come before the fixed keyset parameters. Result rows become
 * entities through two private factory methods.
 */
package io.arenadata.adcc.metricdb.v7;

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

@Repository
public class SessionDaoV7Impl implements SessionDao {
    private static final Logger log = LoggerFactory.getLogger(SessionDaoV7Impl.class);

    /**
     * The column order must match parameter indexes 1 to 20 in create; reordering one without the
     * other stores values in the wrong columns.
     */
    private static final String CREATE_QUERY = "INSERT INTO session_v7 " +
            "(cluster_id, datetime, datid, datname, pid, sess_id, usesysid, usename, application_name, client_addr, " +
            "client_hostname, client_port, backend_start, xact_start, query_start, state_change, state, query, rsgid, rsgname) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";


    /**
     * %s becomes one ? per requested session id. groupUniqArray gathers the distinct pids of each
     * session and min picks its earliest backend_start, counting only rows newer than the given
     * cluster start time.
     */
    private static final String GET_AGGREGATE_QUERY_PATTERN = "SELECT s.sess_id, groupUniqArray(s.pid) AS pids, " +
            "min(s.backend_start) as backend_start FROM session_v7 AS s WHERE s.datetime > ? AND cluster_id = ? AND sess_id IN (%s) GROUP BY s.sess_id";
    /**
     * SQL types for the two fixed leading parameters, the datetime bound and the cluster id. One
     * INTEGER per id is appended at call time.
     */
    private static final int[] GET_AGGREGATE_QUERY_BASE_TYPES = new int[] { Types.TIMESTAMP, Types.INTEGER };

    /**
     * Keyset page: %s is the enricher's database filter, and datetime < ? caps rows at
     * maxDatetime. The nested OR keeps rows whose (datetime, cluster_id, sess_id) sorts after the
     * last exported row, in the same order the ORDER BY uses. For example, with minDatetime T,
     * last cluster 3 and last session 40, a row at T on cluster 3 with session 41 is kept, session
     * 40 is not, and any row after T is kept.
     */
    private static final String GET_EXPORT_SESSIONS_QUERY = "SELECT " +
            "cluster_id, datetime, datid, datname, pid, sess_id, usesysid, usename, application_name, client_addr, " +
            "client_hostname, client_port, backend_start, xact_start, query_start, state_change, state, query, rsgid, " +
            "rsgname FROM session_v7 WHERE (%s) " +
            "AND datetime < ? AND (datetime > ? OR (datetime = ? AND " +
            "(cluster_id > ? OR (cluster_id = ? AND (sess_id > ?))))) ORDER BY datetime, cluster_id, sess_id ASC LIMIT ?";

    private final ClickhouseHelper clickhouseHelper;

    /**
     * ADB 7 is the only storage version reported.
     */
    public Set<StorageVersion> getSupportedVersions() {
        return Set.of(StorageVersion.ADB_7);
    }

    @Override
    @LongRunningOperationMonitoring(operation = CREATE_QUERY)
    public void create(int clusterId, Collection<SessionEntity> entities) {
        // Empty input returns without a database call.
        if (entities.isEmpty())
            return;

        // The returned total is compared with the entity count; any mismatch, higher or lower, is
        // logged as an error and not thrown.
        int result = clickhouseHelper.batchUpdateAndReturnResultSum(CREATE_QUERY, entities, (ps, entity) -> {
            ps.setInt(1, entity.getCluster());
            ClickhouseHelper.setDateTimeUtc(ps, 2, entity.getDatetime());
            ps.setLong(3, entity.getDatid());
            ps.setString(4, entity.getDatname());
            ps.setInt(5, entity.getPid());
            ps.setInt(6, entity.getSessId());
            ps.setLong(7, entity.getUsesysid());
            ps.setString(8, entity.getUsename());
            ps.setString(9, entity.getApplicationName());
            ps.setString(10, entity.getClientAddr());
            ps.setString(11, entity.getClientHostname());
            ps.setInt(12, entity.getClientPort());
            // All four session timestamps use the helper's UTC setter, like datetime.
            ClickhouseHelper.setDateTimeUtc(ps, 13, entity.getBackendStart());
            ClickhouseHelper.setDateTimeUtc(ps, 14, entity.getXactStart());
            ClickhouseHelper.setDateTimeUtc(ps, 15, entity.getQueryStart());
            ClickhouseHelper.setDateTimeUtc(ps, 16, entity.getStateChange());
            ps.setString(17, entity.getState());
            ps.setString(18, entity.getQuery());
            ps.setLong(19, entity.getRsgid());
            ps.setString(20, entity.getRsgname());
        });
        if (entities.size() != result) {
            log.error("Not all entities were saved");
        }
    }

    @Override
    public Collection<SessionAggregateEntity> getAggregate(int clusterId, Collection<Integer> ids,
                                                           Timestamp clusterStartTime) {
        // No ids would leave the IN list without placeholders, so the query is skipped and an
        // empty list returned.
        if (ids.isEmpty()) {
            return List.of();
        }

        return clickhouseHelper.getJdbcTemplate().query(
                String.format(GET_AGGREGATE_QUERY_PATTERN, ids.stream().map(id -> "?")
                        .collect(Collectors.joining(", "))),
                ArrayUtils.addAll(new Object[] { JdbcUtils.getTimestamp(clusterStartTime), clusterId }, ids.toArray()),
                ArrayUtils.addAll(GET_AGGREGATE_QUERY_BASE_TYPES, ids.stream()
                        .mapToInt(id -> Types.INTEGER).toArray()),
                (resultSet, i) -> createEntity(clusterId, resultSet));
    }

    @Override
    public Collection<SessionEntity> getForExport(ExportState exportState,
                                                  Map<Integer, Collection<String>> databasesToExport,
                                                  int limit) {
        // An empty database map returns an empty list without querying.
        if (databasesToExport.isEmpty()) {
            return List.of();
        }
        // The same enricher both fills the %s filter through buildSql and binds that filter's
        // values through setParameters, before the keyset parameters.
        ExportSessionQueryEnricher enricher = new ExportSessionQueryEnricher(databasesToExport);
        return clickhouseHelper.getJdbcTemplate().query(
                enricher.buildSql(GET_EXPORT_SESSIONS_QUERY),
                (PreparedStatementSetter) ps -> {
                    enricher.setParameters(ps);
                    // The seven keyset parameters follow the enricher's, at offsets 1 to 7 from
                    // its start index. They bind in the order the template's ? appear:
                    // maxDatetime, minDatetime twice, last cluster id twice, last session id, then
                    // the row limit.
                    int startIndex = enricher.getParametersStartIndex();
                    ClickhouseHelper.setDateTimeUtc(ps, startIndex + 1, exportState.maxDatetime());
                    ClickhouseHelper.setDateTimeUtc(ps, startIndex + 2, exportState.minDatetime());
                    ClickhouseHelper.setDateTimeUtc(ps, startIndex + 3, exportState.minDatetime());
                    ps.setInt(startIndex + 4, exportState.lastClusterId());
                    ps.setInt(startIndex + 5, exportState.lastClusterId());
                    ps.setInt(startIndex + 6, exportState.lastSessionId());
                    ps.setInt(startIndex + 7, limit);
                },
                (resultSet, i) -> createExportEntity(resultSet));
    }

    /**
     * Aggregate row mapper. Pids are read as an int array, and backend_start is read as a
     * ZonedDateTime and then converted to a Timestamp.
     */
    private SessionAggregateEntity createEntity(int cluster, ResultSet resultSet) throws SQLException {
        return new SessionAggregateEntity(cluster,
                resultSet.getInt("sess_id"),
                JdbcUtils.getIntArray(resultSet, "pids"),
                DateTimeUtils.toTimestamp(resultSet.getObject("backend_start", ZonedDateTime.class))
        );
    }

    /**
     * Export row mapper. The storage version is fixed to ADB 7 rather than read, and four
     * constructor arguments are null because no selected column supplies them.
     */
    private SessionEntity createExportEntity(ResultSet resultSet) throws SQLException {
        return new SessionEntity(
                resultSet.getInt("cluster_id"),
                StorageVersion.ADB_7.versionNumber,
                DateTimeUtils.toTimestamp(resultSet.getObject("datetime", ZonedDateTime.class)),
                resultSet.getLong("datid"),
                resultSet.getString("datname"),
                resultSet.getInt("pid"),
                resultSet.getInt("sess_id"),
                resultSet.getLong("usesysid"),
                resultSet.getString("usename"),
                resultSet.getString("application_name"),
                resultSet.getString("client_addr"),
                resultSet.getString("client_hostname"),
                resultSet.getInt("client_port"),
                DateTimeUtils.toTimestamp(resultSet.getObject("backend_start", ZonedDateTime.class)),
                DateTimeUtils.toTimestamp(resultSet.getObject("xact_start", ZonedDateTime.class)),
                DateTimeUtils.toTimestamp(resultSet.getObject("query_start", ZonedDateTime.class)),
                DateTimeUtils.toTimestamp(resultSet.getObject("state_change", ZonedDateTime.class)),
                null,
                resultSet.getString("state"),
                resultSet.getString("query"),
                null,
                resultSet.getLong("rsgid"),
                resultSet.getString("rsgname"),
                null,
                null);
    }

    /**
     * Receives the shared ClickhouseHelper that every query in this class goes through.
     */
    public SessionDaoV7Impl(ClickhouseHelper clickhouseHelper) {
        this.clickhouseHelper = clickhouseHelper;
    }
}
