/*
 * Writes snapshots of aggregated session data into the adcc.session_v7 table through plain JDBC.
 * Each call to create stamps every DTO with the same snapshot time and turns it into a positional
 * argument row. All rows are then sent as one batch insert, and truncate empties the whole table.
 */
package io.arenadata.adcc.querydb.v7;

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

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
public class SessionAggregateDaoV7Impl implements SessionAggregateDao {

    /**
     * The session state placeholder is cast to the PostgreSQL enum adcc.session_state, so the
     * bound string must equal one of that enum's labels or the insert fails.
     */
    private final static String CREATE_QUERY= "INSERT INTO adcc.session_v7(cluster_id, session_id, datetime, session_state, pids, " +
            "username, database, session_start, idle_time, query_text, application_name, tags, resource_group) " +
            "VALUES(?, ?, ?, ?::adcc.session_state, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Gives SQL types for the 13 placeholders, in the same order that getArgs fills its array;
     * changing the order on one side without the other binds values to the wrong columns.
     */
    private final static int[] CREATE_QUERY_TYPES = new int[] {
            Types.INTEGER, Types.INTEGER, Types.TIMESTAMP, Types.OTHER, Types.ARRAY, Types.VARCHAR, Types.VARCHAR,
            Types.TIMESTAMP, Types.INTEGER, Types.LONGVARCHAR, Types.VARCHAR, Types.OTHER, Types.VARCHAR
    };

    private final JdbcTemplate jdbcTemplate;

    public SessionAggregateDaoV7Impl(@Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public Set<StorageVersion> getSupportedVersions() {
        return Set.of(StorageVersion.ADB_7);
    }

    @Override
    public void truncate() {
        jdbcTemplate.update("TRUNCATE TABLE adcc.session_v7");
    }

    @Override
    @LongRunningOperationMonitoring(operation = CREATE_QUERY)
    public void create(LocalDateTime datetime, Collection<SessionAggregateDto> entities) {
        // An empty collection skips the database round trip entirely.
        if (!entities.isEmpty()) {
            List<Object[]> args = entities.stream()
                    .map(e -> getArgs(datetime, e))
                    .toList();
            // batchUpdate returns one affected-row count per argument row, so when each insert
            // writes one row the sum equals the entity count. For example, 5 entities give
            // [1,1,1,1,1], which sums to 5. A shortfall is only logged and is not thrown.
            if (entities.size() != Arrays.stream(jdbcTemplate.batchUpdate(CREATE_QUERY, args, CREATE_QUERY_TYPES))
                    .sum()) {
                log.error("Not all entities were saved");
            }
        }
    }

    /**
     * Tags are serialised to JSON text when present and bound as null otherwise; either way the
     * value fills the OTHER type slot for the tags column.
     */
    private Object[] getArgs(LocalDateTime datetime, SessionAggregateDto dto) {
        return new Object[] {
                dto.getCluster(),
                dto.getSessionId(),
                datetime,
                dto.getSessionState(),
                dto.getPids(),
                dto.getUsername(),
                dto.getDatabase(),
                dto.getSessionStart(),
                dto.getIdleTime(),
                dto.getQuery(),
                dto.getApplicationName(),
                MetricUtil.getJsonTags(dto.getTags()).orElse(null),
                dto.getResourceGroup()
        };
    }
}
