/*
 * Reads and writes authentication audit records in adcc.audit_auth. get pages through records for
 * export with a keyset cursor of (lastTime, lastId) taken from the export DTO, bounded above by a
 * delay-based end time. getAdbLastUpdate reports the newest record time among the two ADB auth
 * types. create inserts many records in one multi-row INSERT and returns the ids the database
 * generated for them.
 */
package io.arenadata.adcc.scheduler.dao.impl;

import io.arenadata.adcc.common.enums.audit.auth.AuditAuthType;
import io.arenadata.adcc.querydb.util.DaoUtils;
import io.arenadata.adcc.scheduler.dao.AuditAuthDao;
import io.arenadata.adcc.scheduler.dao.dto.AuditAuthDto;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportAuditAuthEntity;
import io.arenadata.adcc.scheduler.service.dto.export.ExportBaseDto;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class AuditAuthDaoImpl implements AuditAuthDao {

    /**
     * Keyset pagination: rows must be older than the upper bound and come strictly after the
     * cursor, either at a later time or at the same time with a larger id. With cursor (10:00, 5)
     * and rows (10:00, 5), (10:00, 7), (10:01, 3), the query returns id 7 then id 3, so rows
     * sharing a timestamp are neither skipped nor repeated across pages.
     */
    private static final String GET_AUDIT_AUTH_QUERY = "SELECT id, time, username, session_time, session, " +
            "host, auth_type, type, result, message " +
            "FROM adcc.audit_auth " +
            "WHERE time < ? AND (time > ? OR (time = ? AND id > ?)) " +
            "ORDER BY time ASC, id ASC LIMIT ?";
    /**
     * Type codes line up with the five placeholders: upper time, lower time, tie time, last id,
     * limit.
     */
    private static final int[] GET_AUDIT_AUTH_QUERY_TYPES = new int[]{Types.TIMESTAMP, Types.TIMESTAMP,
            Types.TIMESTAMP, Types.INTEGER, Types.INTEGER};

    /**
     * The two parameters are cast to the adcc.audit_auth_type column type so they can be compared
     * with auth_type.
     */
    private static final String ADB_LAST_UPDATE_PATTERN = "SELECT max(time) from adcc.audit_auth " +
            "WHERE auth_type IN (?::adcc.audit_auth_type, ?::adcc.audit_auth_type)";

    /**
     * %s receives one parenthesised group of nine placeholders per record; RETURNING id hands back
     * the generated key of every inserted row.
     */
    private static final String CREATE_PATTERN = "INSERT INTO adcc.audit_auth " +
            "(time, username, session_time, session, host, auth_type, type, result, message) " +
            "VALUES %s " +
            "RETURNING id";


    private final JdbcTemplate jdbcTemplate;

    public AuditAuthDaoImpl(@Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public Collection<ExportAuditAuthEntity> get(ExportBaseDto dto, int limit, int intervalDays, int delayMin) {
        // The same value fills both the strict lower bound and the tie time that is paired with
        // lastId.
        final Timestamp minDatetime = DaoUtils.getExportMinDatetime(dto.getLastTime(), intervalDays);
        final Object[] args = {
                DaoUtils.getExportMaxEndTime(delayMin),
                minDatetime,
                minDatetime,
                dto.getLastId(),
                limit
        };
        return jdbcTemplate.query(GET_AUDIT_AUTH_QUERY,
                args,
                GET_AUDIT_AUTH_QUERY_TYPES,
                (rs, rowNum) -> new ExportAuditAuthEntity(
                        rs.getInt("id"),
                        rs.getTimestamp("time"),
                        rs.getString("username"),
                        rs.getTimestamp("session_time"),
                        rs.getString("session"),
                        rs.getString("host"),
                        rs.getString("auth_type"),
                        rs.getString("type"),
                        rs.getString("result"),
                        rs.getString("message")));
        }

    @Override
    public Optional<Timestamp> getAdbLastUpdate() {
        // max() over no matching rows yields SQL NULL, which becomes Optional.empty().
        return Optional.ofNullable(jdbcTemplate.queryForObject(
                ADB_LAST_UPDATE_PATTERN,
                new Object[] { AuditAuthType.ADB.name(), AuditAuthType.ADB_LDAP.name() },
                new int[] { Types.VARCHAR, Types.VARCHAR },
                Timestamp.class)
        );
    }

    @Transactional
    @Override
    public List<Integer> create(Collection<AuditAuthDto> dtoCollection) {
        // Without records there would be no VALUES groups, which is not valid SQL, so the empty
        // case returns before any statement is built.
        if (dtoCollection.isEmpty()) {
            return List.of();
        }

        // Two DTOs give "(?, ?, ?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?, ?, ?)"; the count 9
        // must match the column list and the nine setters below.
        final String args = dtoCollection.stream()
                .map(d -> IntStream.range(0, 9).mapToObj(i -> "?")
                        .collect(Collectors.joining(", ")))
                .map(val -> "(" + val + ")")
                .collect(Collectors.joining(", "));

        final GeneratedKeyHolder generatedKeyHolder = new GeneratedKeyHolder();

        jdbcTemplate.update(
                connection -> {
                    // Naming the "id" column asks the driver to return that column as the
                    // generated key.
                    final PreparedStatement statement = connection.prepareStatement(
                            String.format(CREATE_PATTERN, args),
                            new String[]{"id"});
                    // A single running parameter index that continues across records, so the first
                    // record uses 1 to 9 and the second starts at 10; it is an AtomicInteger
                    // because the lambda cannot reassign a local variable.
                    final AtomicInteger indexValue = new AtomicInteger(1);
                    dtoCollection.forEach(dto -> {
                                try {
                                    statement.setTimestamp(indexValue.getAndIncrement(), dto.getTime());
                                    statement.setString(indexValue.getAndIncrement(), dto.getUsername());
                                    statement.setTimestamp(indexValue.getAndIncrement(), dto.getSessionTime());
                                    statement.setString(indexValue.getAndIncrement(), dto.getSession());
                                    statement.setString(indexValue.getAndIncrement(), dto.getHost());
                                    // Types.OTHER sends the enum name untyped so PostgreSQL can
                                    // cast it to the column's own type; the same applies to type
                                    // and result.
                                    statement.setObject(indexValue.getAndIncrement(), dto.getAuthType().name(), Types.OTHER);
                                    statement.setObject(indexValue.getAndIncrement(), dto.getType().name(), Types.OTHER);
                                    statement.setObject(indexValue.getAndIncrement(), dto.getResult().name(), Types.OTHER);
                                    statement.setString(indexValue.getAndIncrement(), dto.getMessage());
                                } catch (SQLException e) {
                                    // The forEach lambda cannot throw the checked SQLException, so
                                    // it is wrapped and propagates out of update.
                                    throw new RuntimeException(e);
                                }
                            }
                    );
                    return statement;
                },
                generatedKeyHolder);
        // The key list holds one map per row returned by RETURNING, each read through its "id"
        // entry.
        return generatedKeyHolder.getKeyList().stream()
                .map(id -> (Integer) id.get("id"))
                .collect(Collectors.toUnmodifiableList());
    }
}
