/*
 * Provides a shared JDBC base for the cluster DAO and for direct cluster operations. Everything
 * runs through one JdbcTemplate, which the constructor receives along with the set of storage
 * versions a subclass serves. The cluster-id overloads either call a variant with no parameters or
 * run the same SQL, so the template's data source decides which cluster is queried. Process
 * control (cancel, terminate, resource-group move, slot registration) calls adcc_* functions in
 * the public schema and logs the outcome. Operations with no generic form throw
 * UnsupportedOperationException for subclasses to override, and close() releases the data source.
 */
package io.arenadata.adcc.adb.core;

import com.zaxxer.hikari.HikariDataSource;

import io.arenadata.adcc.adb.cluster.AdbDirectClusterOperations;
import io.arenadata.adcc.adb.cluster.AuditAdbEntity;
import io.arenadata.adcc.adb.cluster.ClusterGucDto;
import io.arenadata.adcc.adb.cluster.GpRegisterForSlotParam;
import io.arenadata.adcc.adb.cluster.SegmentEntity;
import io.arenadata.adcc.adb.cluster.StatActivityEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigAttribute;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigCriteriaDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandsCriteriaDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusHostEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusSegmentEntity;
import io.arenadata.adcc.adb.sessions.SessionWithSessionLockEntity;
import io.arenadata.adcc.common.util.QueryUtils;
import io.arenadata.common.StorageVersion;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;

public abstract class AdbDaoSupport implements AdbDao, AdbDirectClusterOperations {

    private static final Logger log = LoggerFactory.getLogger(AdbDaoSupport.class);

    /**
     * Matches the content value that gp_segment_configuration gives the master row, as opposed to
     * the 0-based content ids of the primary segments.
     */
    public static final int MASTER_SEGMENT_ID = -1;

    private final JdbcTemplate jdbcTemplate;
    private final Set<StorageVersion> supportedVersions;

    protected JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    @Override
    public Set<StorageVersion> getSupportedVersions() {
        return supportedVersions;
    }

    /**
     * Any exception, from a refused connection to a failed statement, maps to false, so callers
     * get a plain reachability flag instead of an error.
     */
    @Override
    public boolean checkAvailability() {
        try {
            jdbcTemplate.execute("SELECT 1");
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public Optional<Timestamp> getClusterStartTime(int clusterId) {
        final String sql = "SELECT pg_postmaster_start_time()";
        return Optional.ofNullable(jdbcTemplate.queryForObject(sql, Timestamp.class));
    }

    @Override
    public Collection<SegmentEntity> getClusterTopology(int clusterId) {
        return getClusterTopology();
    }

    @Override
    public Collection<SegmentEntity> getClusterTopology() {
        // Keeping only rows whose preferred role is primary returns one host per content id,
        // master included as content -1, instead of listing mirrors too.
        final String sql = "SELECT content, hostname FROM pg_catalog.gp_segment_configuration WHERE preferred_role = 'p'";
        return jdbcTemplate.query(sql, (rs, rowNum) -> new SegmentEntity(rs.getInt("content"), rs.getString("hostname")));
    }

    @Override
    public Collection<AuditAdbEntity> getAudit(int clusterId, Timestamp from) {
        // Log states 28000 and 28P01 are the SQLSTATE codes for failed authorization and wrong
        // password, so only login failures newer than from are returned.
        String sql = "SELECT logtime, loguser, logdatabase, logpid, loghost, logport, logsessiontime, " +
                "logtransaction, logsession, logcmdcount, logsegment, logmessage FROM adcc_gp_log_master_ext " +
                "WHERE adcc_gp_log_master_ext.logstate in ('28000','28P01') AND logtime > ?";
        return getJdbcTemplate().query(sql, new Object[]{from}, new int[]{Types.TIMESTAMP},
            (resultSet, i) -> new AuditAdbEntity(
                        resultSet.getTimestamp("logtime"),
                        resultSet.getString("loguser"),
                        resultSet.getString("logdatabase"),
                        resultSet.getString("logpid"),
                        resultSet.getString("loghost"),
                        resultSet.getInt("logport"),
                        resultSet.getTimestamp("logsessiontime"),
                        resultSet.getInt("logtransaction"),
                        resultSet.getString("logsession"),
                        resultSet.getString("logcmdcount"),
                        resultSet.getString("logsegment"),
                        resultSet.getString("logmessage")
            )
        );
    }

    @Override
    public void close() {
        DataSource dataSource = jdbcTemplate.getDataSource();
        if (dataSource instanceof HikariDataSource) {
            ((HikariDataSource) dataSource).close();
        } else {
            try {
                jdbcTemplate.getDataSource().getConnection().close();
            } catch (SQLException e) {
                log.warn("Error during closing connection", e);
            }
        }
    }

    @Override
    public Collection<StatActivityEntity> getStatActivityWithoutIdle(int clusterId) {
        // The LEFT JOIN keeps active sessions that hold no lock (virtualxid is then null), and a
        // backend with several pg_locks rows appears once per row.
        return getJdbcTemplate().query("SELECT sa.sess_id, sa.pid, l.virtualxid " +
                    "FROM get_stat_activity() sa " +
                    "LEFT JOIN pg_locks l ON sa.pid = l.pid " +
                    "WHERE state != 'idle'",
                (rs, i) -> new StatActivityEntity(
                        rs.getInt("sess_id"),
                        rs.getInt("pid"),
                        rs.getString("virtualxid"))
        );
    }

    @Override
    public Collection<SessionWithSessionLockEntity> getSessions(int clusterId, String filterUsername) {
        throw new UnsupportedOperationException("Such operation is not supported by default implementation");
    }

    @Override
    public Collection<ResourceGroupStatusEntity> getResourceGroupStatus(int clusterId) {
        throw new UnsupportedOperationException("Such operation is not supported by default implementation");
    }

    @Override
    public Collection<ResourceGroupStatusHostEntity> getResourceGroupStatusHosts(int clusterId) {
        // Returns an empty list instead of throwing, so callers that gather host status still work
        // against this base class.
        return List.of();
    }

    @Override
    public Collection<ResourceGroupStatusSegmentEntity> getResourceGroupStatusSegments(int clusterId) {
        throw new UnsupportedOperationException("Such operation is not supported by default implementation");
    }

    @Override
    public void terminateSession(int clusterId, int sessionId, Integer[] pids) {
        Arrays.stream(pids)
                .forEach(pid -> jdbcTemplate.query("select public.adcc_cancel_backend(?, true)",
                        (resultSet) -> {
                            // False either when the function returns no row or when its value is
                            // false, e.g. a pid that has already exited.
                            boolean result = resultSet.next() && resultSet.getBoolean(1);
                            log.debug("Pid: {} in session: {}, cluster: {} is terminated: {}", pid, sessionId, clusterId, result);
                            return result;
                        }, pid));
    }

    @Override
    public Boolean terminateTransaction(int clusterId, int pid) {
        // Passing true as the second argument terminates the backend, whereas cancelTransaction
        // passes false to cancel only the running query.
        return jdbcTemplate.query("select public.adcc_cancel_backend(?, true)",
                (resultSet) -> {
                    boolean result = resultSet.next() && resultSet.getBoolean(1);
                    log.debug("Query by pid [{}] is terminated: {}", pid, result);
                    return result;
                }, pid);
    }

    @Override
    public String getClusterVersion(int clusterId) {
        return getClusterVersion();
    }

    @Override
    public String getClusterVersion() {
        return jdbcTemplate.queryForObject("select version()", String.class);
    }

    @Override
    public Boolean cancelTransaction(int clusterId, int pid) {
        return jdbcTemplate.query("select public.adcc_cancel_backend(?, false)",
                (resultSet) -> {
                    boolean result = resultSet.next() && resultSet.getBoolean(1);
                    log.debug("Query pid [{}] is canceled: {}", pid, result);
                    return result;
                },
                pid);
    }

    @Override
    public Collection<String> fetchClusterDatabases(int clusterId) {
        return fetchClusterDatabases();
    }

    @Override
    public Collection<String> fetchClusterDatabases() {
        // Template databases are left out, but postgres is kept by name even if it is marked as a
        // template.
        final String sql = "SELECT datname FROM pg_database WHERE datistemplate = false OR datname = 'postgres'";
        return jdbcTemplate.query(sql, (resultSet, i) -> resultSet.getString(1));
    }

    @Override
    public Collection<String> getResourceGroups(int clusterId) {
        return jdbcTemplate.query("SELECT rsgname from pg_resgroup", (resultSet, i) -> resultSet.getString(1));
    }

    @Override
    public boolean reassignQueriesResourceGroup(int clusterId, int pid, String resourceGroup) {
        // The outcome is true only when adcc_resgroup_move_query returns a row whose first column
        // is true.
        return jdbcTemplate.query("select public.adcc_resgroup_move_query(?, ?)",
                (resultSet) -> {
                    boolean result = resultSet.next() && resultSet.getBoolean(1);
                    log.debug("Query with pid [{}] is reassigned to resource group [{}]: {}", pid, resourceGroup, result);
                    return result;
                }, pid, resourceGroup);
    }

    @Override
    public boolean isClusterFunctionExisted(String name) {
        // Casting to regprocedure needs a signature such as name(argtypes) and raises a PostgreSQL
        // error when no such function exists; Spring turns that grammar-class error into
        // BadSqlGrammarException, reported here as false.
        try {
            return jdbcTemplate.query("select ?::regprocedure", ResultSet::next, name);
        } catch (BadSqlGrammarException e) {
            return false;
        }
    }

    @Override
    public Collection<String> getClusterHosts(int clusterId) {
        return jdbcTemplate.query("SELECT distinct hostname FROM pg_catalog.gp_segment_configuration",
                (resultSet, i) -> resultSet.getString(1));
    }

    @Override
    public void gpRegisterForSlots(int clusterId, GpRegisterForSlotParam param) {
        jdbcTemplate.query("select public.adcc_register_for_slots(?, ?, ?, ?)",
                (resultSet) -> {
                    // Only records whether the function returned a row; the value in that row is
                    // not read.
                    boolean result = resultSet.next();
                    log.debug("Function adcc_register_for_slots with param [{}] is executed: {}", param, result);
                    return result;
                }, param.getTmId(), param.getSsid(), param.getCcnt(), param.getTtl());
    }

    @Override
    public Collection<ClusterGucDto> getClusterGucs(int clusterId, Collection<String> gucs) {
        // Builds one placeholder per GUC, e.g. three names give "?,?,?" and WHERE name IN (?,?,?),
        // so the names are bound as VARCHAR parameters and never spliced into the SQL.
        String inSql = String.join(",", Collections.nCopies(gucs.size(), "?"));

        String sql = String.format("SELECT DISTINCT name, setting, vartype, short_desc " +
                "FROM pg_catalog.pg_settings " +
                "WHERE name IN (%s)", inSql);

        int[] argTypes = new int[gucs.size()];
        Arrays.fill(argTypes, Types.VARCHAR);

        return jdbcTemplate.query(sql, gucs.toArray(), argTypes, (rs, rowNum) -> new ClusterGucDto(
                rs.getString("name"),
                QueryUtils.mapGucValue(rs.getString("setting")),
                rs.getString("vartype"),
                rs.getString("short_desc")
        ));
    }

    @Override
    public Collection<ResourceGroupConfigDaoDto> getAllResourceGroupByCriteria(int clusterId, ResourceGroupConfigCriteriaDaoDto criteriaDto) {
        throw new UnsupportedOperationException("Such operation is not supported by default implementation");
    }

    @Override
    public Optional<ResourceGroupConfigDaoDto> getResourceGroupById(int clusterId, int groupId) {
        throw new UnsupportedOperationException("Such operation is not supported by default implementation");
    }

    @Override
    public void updateResourceGroupConfig(int clusterId,
                                          String groupName,
                                          ResourceGroupConfigAttribute resourceGroupConfigAttribute,
                                          Object attrValue) {
        // The group name is quoted by quoteIdentifier, while the attribute keyword and the value
        // text come from the attribute's own getAttributeName and formatValue.
        String query = String.format("ALTER RESOURCE GROUP %s SET %s %s", quoteIdentifier(groupName), resourceGroupConfigAttribute.getAttributeName(),
                resourceGroupConfigAttribute.formatValue(attrValue));
        getJdbcTemplate().execute(query);
    }

    /**
     * Wraps the name in double quotes and doubles any inner quote, e.g. my"grp becomes "my""grp",
     * so the name is read as one identifier and case is preserved.
     */
    private static String quoteIdentifier(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    @Override
    public Collection<ResourceGroupQueueingCommandDaoDto> getQueueingCommandsByResourceGroupId(int clusterId,
                                                                                               int groupId,
                                                                                               ResourceGroupQueueingCommandsCriteriaDaoDto criteriaDto) {
        throw new UnsupportedOperationException("Such operation is not supported by default implementation");
    }

    /**
     * The template is held for the object's lifetime and shared by every query here and in
     * subclasses through getJdbcTemplate().
     */
    public AdbDaoSupport(JdbcTemplate jdbcTemplate, Set<StorageVersion> supportedVersions) {
        this.jdbcTemplate = jdbcTemplate;
        this.supportedVersions = supportedVersions;
    }
}
