/*
 * Writes per-cluster session snapshots into adcc.session through JDBC batch inserts for storage
 * version ADB_6, and can empty the table. The caller passes one timestamp per batch, and every row
 * in that batch gets it. Argument arrays and declared types follow the fixed column order of the
 * insert.
 */
package io.arenadata.adcc.querydb.v6;

import io.arenadata.adcc.common.util.MetricUtil;
import io.arenadata.adcc.querydb.sessions.SessionAggregateDao;
import io.arenadata.adcc.querydb.sessions.SessionAggregateDto;
import io.arenadata.common.StorageVersion;
import io.arenadata.common.tools.LongRunningOperationMonitoring;

import java.sql.Types;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
public class SessionAggregateDaoV6Impl implements SessionAggregateDao {
    /**
     * The session_state value is cast to the adcc.session_state type in SQL, so it is bound as a
     * plain value.
     */
    private static final String CREATE_QUERY = "INSERT INTO adcc.session" +
            "(cluster_id, session_id, datetime, session_state, pids, username, database, " +
            "session_start, idle_time, query_text, application_name, tags, resource_group, waiting_reason, " +
            "waiting_for_session_id) " +
            "VALUES(?, ?, ?, ?::adcc.session_state, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * There are 15 types, one per placeholder, in column order. OTHER is used for the cast enum
     * value and for the JSON tags, and ARRAY is used for pids.
     */
    private static final int[] CREATE_QUERY_TYPES = new int[]{Types.INTEGER, Types.INTEGER, Types.TIMESTAMP,
            Types.OTHER, Types.ARRAY, Types.VARCHAR,Types.VARCHAR,Types.TIMESTAMP,Types.INTEGER,Types.LONGVARCHAR,
            Types.VARCHAR,Types.OTHER,Types.VARCHAR,Types.VARCHAR,Types.INTEGER};

    private final JdbcTemplate jdbcTemplate;

    public SessionAggregateDaoV6Impl(@Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public Set<StorageVersion> getSupportedVersions() {
        return Set.of(StorageVersion.ADB_6);
    }

    /**
     * Removes every row in the table; it does not filter by cluster.
     */
    @Override
    public void truncate() {
        jdbcTemplate.update("TRUNCATE TABLE adcc.session");
    }

    @LongRunningOperationMonitoring(operation = CREATE_QUERY)
    @Override
    public void create(LocalDateTime datetime, Collection<SessionAggregateDto> entities) {
        // Returns early on an empty collection, so no empty batch is sent.
        if(entities.isEmpty()){
            return;
        }

        List<Object[]> args = entities.stream().map(entity -> getArgs(datetime, entity))
                .collect(Collectors.toUnmodifiableList());

        // batchUpdate returns one affected-row count per argument array, and the sum is compared
        // with the number of entities.
        int processed = Arrays.stream(jdbcTemplate.batchUpdate(CREATE_QUERY, args, CREATE_QUERY_TYPES)).sum();

        // A shortfall is only logged; no exception is raised and the batch is not rolled back
        // here.
        if(entities.size() != processed) {
            log.error("Not all entities were saved");
        }
    }

    /**
     * Keeps the column order of CREATE_QUERY. Tags become a JSON string, or null when MetricUtil
     * returns no value.
     */
    private Object[] getArgs(LocalDateTime datetime, SessionAggregateDto dto) {
        return new Object[] { dto.getCluster(), dto.getSessionId(), datetime,
                dto.getSessionState(), dto.getPids(), dto.getUsername(), dto.getDatabase(), dto.getSessionStart(),
                dto.getIdleTime(), dto.getQuery(), dto.getApplicationName(),
                MetricUtil.getJsonTags(dto.getTags()).orElse(null),
                dto.getResourceGroup(), dto.getWaitingReason(), dto.getWaitingForSessionId()
        };
    }
}
