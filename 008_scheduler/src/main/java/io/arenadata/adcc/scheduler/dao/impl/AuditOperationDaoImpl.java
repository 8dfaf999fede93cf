/*
 * Reads operation audit records for export, joining each one with its object operation to get
 * object name, type, operation type and result. It pages with the same keyset cursor as the auth
 * audit export: rows must be older than a delay-based end time and come after (lastTime, lastId),
 * ordered by operation_time and then id, up to a limit.
 */
package io.arenadata.adcc.scheduler.dao.impl;

import io.arenadata.adcc.querydb.util.DaoUtils;
import io.arenadata.adcc.scheduler.dao.AuditOperationDao;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportAuditOperationEntity;
import io.arenadata.adcc.scheduler.service.dto.export.ExportBaseDto;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class AuditOperationDaoImpl implements AuditOperationDao {

    /**
     * The audit_operation id is qualified as e.id because the joined table also has an id column;
     * the tie-break on e.id stops equal operation_time values from being skipped or repeated
     * between pages.
     */
    private static final String GET_AUDIT_OPERATION_QUERY = "SELECT e.id, object_name, object_type, " +
            "operation_type, operation_result, operation_time, username, hostname, diffs, session " +
            "FROM adcc.audit_operation e " +
            "JOIN adcc.audit_object_operation ON e.object_operation_id = audit_object_operation.id " +
            "WHERE operation_time < ? AND " +
            "(operation_time > ? OR (operation_time = ? AND e.id > ?)) " +
            "ORDER BY operation_time, e.id " +
            "LIMIT ?";
    /**
     * Order must follow the placeholders: upper time, lower time, tie time, last id, limit.
     */
    private static final int[] GET_AUDIT_OPERATION_QUERY_TYPES = new int[]{Types.TIMESTAMP, Types.TIMESTAMP,
            Types.TIMESTAMP, Types.INTEGER, Types.INTEGER};

    private final JdbcTemplate jdbcTemplate;

    public AuditOperationDaoImpl(@Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public Collection<ExportAuditOperationEntity> get(ExportBaseDto dto, int limit, int intervalDays, int delayMin) {
        // Used twice, as the strict lower time bound and as the time that must equal
        // operation_time when ids are compared.
        final Timestamp minDatetime = DaoUtils.getExportMinDatetime(dto.getLastTime(), intervalDays);
        final Object[] args = {
                DaoUtils.getExportMaxEndTime(delayMin),
                minDatetime,
                minDatetime,
                dto.getLastId(),
                limit
        };
        return jdbcTemplate.query(GET_AUDIT_OPERATION_QUERY,
                args,
                GET_AUDIT_OPERATION_QUERY_TYPES,
                (rs, rowNum) -> new ExportAuditOperationEntity(
                        rs.getInt("id"),
                        rs.getString("object_name"),
                        rs.getString("object_type"),
                        rs.getString("operation_type"),
                        rs.getString("operation_result"),
                        rs.getTimestamp("operation_time"),
                        rs.getString("username"),
                        rs.getString("hostname"),
                        rs.getString("diffs"),
                        rs.getString("session")));
    }
}
