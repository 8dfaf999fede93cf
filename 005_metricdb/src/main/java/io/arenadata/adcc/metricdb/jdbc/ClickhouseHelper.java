/*
 * Runs JdbcTemplate batch inserts for ClickHouse with normalized per-row counts, and binds
 * timestamps as epoch seconds.
 */
package io.arenadata.adcc.metricdb.jdbc;

import io.arenadata.jdbc.JdbcHelper;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;

import lombok.extern.slf4j.Slf4j;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ParameterizedPreparedStatementSetter;

@Slf4j
public class ClickhouseHelper extends JdbcHelper {
    public ClickhouseHelper(JdbcTemplate jdbcTemplate) {
        super(jdbcTemplate);
    }

    @Override
    public <T> int[][] batchUpdate(String query, Collection<T> entities, ParameterizedPreparedStatementSetter<T> setter) {
        // An empty collection returns an empty result without touching the database.
        if (entities.isEmpty()) {
            return new int[0][];
        }

        int[][] results = super.batchUpdate(query, entities, setter);
        if (results == null) {
            return results;
        }

        // The driver may report SUCCESS_NO_INFO (-2) for rows, and each one is rewritten in place:
        // a batch reported as [[-2, -2]] comes back as [[1, 1]], so a caller summing counts gets 2
        // rather than -4.
        for (int[] vals : results) {
            for (int i = 0; i < vals.length; i++) {
                if (vals[i] == Statement.SUCCESS_NO_INFO) {
                    vals[i] = 1; //number of affected rows is unknown (but likely to be 1 for Clickhouse)
                }
            }
        }

        return results;
    }

    /**
     * Binds whole epoch seconds and drops the fraction, so 10.750 seconds past the epoch binds as
     * 10; null binds SQL NULL typed as TIMESTAMP.
     */
    public static void setDateTimeUtc(PreparedStatement ps, int index, Timestamp timestamp) throws SQLException {
        if (timestamp != null) {
            ps.setLong(index, timestamp.toInstant().getEpochSecond());
        } else {
            ps.setNull(index, Types.TIMESTAMP);
        }
    }
}
