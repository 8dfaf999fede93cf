/*
 * Stores and reads the per-segment ADB details attached to authentication audit records, keyed by
 * auth_id, in the adcc.audit_auth_adb table. Writes go through a batched insert inside one
 * transaction, and reads fetch every row whose auth_id is in a given id collection. Both methods
 * use the same eight columns and the same column order.
 */
package io.arenadata.adcc.scheduler.dao.impl;

import io.arenadata.adcc.scheduler.dao.AuditAuthAdbDao;
import io.arenadata.adcc.scheduler.dao.dto.AuditAuthAdbDto;
import io.arenadata.common.tools.LongRunningOperationMonitoring;

import java.sql.Types;
import java.util.Collection;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public class AuditAuthAdbDaoImpl implements AuditAuthAdbDao {

    /**
     * Placeholder positions 1 to 8 follow the column list, and the batch setter in create binds
     * fields in exactly this order.
     */
    private static final String CREATE_QUERY = "INSERT INTO adcc.audit_auth_adb " +
            "(auth_id, pid, database, port, segment, transaction, cmd_count, cluster) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * The %s is replaced by one "?" per requested id, so the id values stay bound parameters and
     * are never spliced into the SQL text.
     */
    private static final String GET_BY_IDS_PATTERN = "SELECT auth_id, pid, database, port, segment, transaction, " +
            "cmd_count, cluster FROM adcc.audit_auth_adb WHERE auth_id in (%s)";

    private final JdbcTemplate jdbcTemplate;
    /**
     * Number of rows sent per JDBC batch, read from configuration; create splits the collection
     * into chunks of this size.
     */
    private final int batchSize;

    public AuditAuthAdbDaoImpl(@Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate,
                               @Value("${spring.datasource.postgres.batchSize}") int batchSize) {
        this.jdbcTemplate = jdbcTemplate;
        this.batchSize = batchSize;
    }

    @Transactional
    @Override
    @LongRunningOperationMonitoring(operation = CREATE_QUERY)
    public void create(Collection<AuditAuthAdbDto> dtoCollection) {
        // batchUpdate runs the statement once per DTO, flushing every batchSize rows; with 250
        // DTOs and batchSize 100 it sends batches of 100, 100 and 50, all within the
        // @Transactional boundary.
        jdbcTemplate.batchUpdate(CREATE_QUERY, dtoCollection, batchSize,
                (ps, dto) -> {
                    ps.setInt(1, dto.getAuthId());
                    ps.setString(2, dto.getPid());
                    ps.setString(3, dto.getDatabase());
                    ps.setInt(4, dto.getPort());
                    ps.setString(5, dto.getSegment());
                    ps.setInt(6, dto.getTransaction());
                    ps.setString(7, dto.getCmdCount());
                    ps.setInt(8, dto.getCluster());
                });
    }

    @Override
    public Collection<AuditAuthAdbDto> get(Collection<Integer> ids) {

        // Builds the IN list text, for example three ids give "?, ?, ?".
        final String idsStr = ids.stream()
                .map(id -> "?")
                .collect(Collectors.joining(", "));

        // One INTEGER type code per id, matching ids.toArray() position by position.
        final int[] types = ids.stream()
                .mapToInt(id -> Types.INTEGER)
                .toArray();

        // Each result row is mapped field by field into a DTO using the same column order as the
        // insert.
        return jdbcTemplate.query(
                String.format(GET_BY_IDS_PATTERN, idsStr),
                ids.toArray(),
                types,
                (RowMapper<AuditAuthAdbDto>) (resultSet, rowNum) -> new AuditAuthAdbDto(
                        resultSet.getInt("auth_id"),
                        resultSet.getString("pid"),
                        resultSet.getString("database"),
                        resultSet.getInt("port"),
                        resultSet.getString("segment"),
                        resultSet.getInt("transaction"),
                        resultSet.getString("cmd_count"),
                        resultSet.getInt("cluster"))
        );
    }
}
