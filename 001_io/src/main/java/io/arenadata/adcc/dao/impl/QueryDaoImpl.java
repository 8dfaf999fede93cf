/*
 * Looks up rows of adcc.query in one of two ways. The first returns the queries of one
 * transaction, matched on four integer keys and filtered by status; the second returns a single
 * query found by its label.
 */
package io.arenadata.adcc.dao.impl;

import io.arenadata.adcc.dao.QueryDao;
import io.arenadata.adcc.dto.query.QueryIdLabelDto;

import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class QueryDaoImpl implements QueryDao {

    private final JdbcTemplate jdbcTemplate;

    @Override
    public Collection<QueryIdLabelDto> getQueryByTransaction(int lxId, int cluster, int backendId, int tmId) {
        // All four keys must match. The status filter compares against 'RUNNING' using the
        // column's own ordering.
        final var query = "SELECT queryid, label from adcc.query where lxid = ? AND cluster = ? AND backend_id = ? AND tm_id = ? AND status <= 'RUNNING'";
        return jdbcTemplate.query(query,
                new Object[]{lxId, cluster, backendId, tmId},
                new int[]{Types.INTEGER, Types.INTEGER, Types.INTEGER, Types.INTEGER},
                ((rs, rowNum) -> new QueryIdLabelDto(rs.getLong("queryid"), rs.getString("label"))));
    }

    @Override
    public Optional<QueryIdLabelDto> getByLabel(String label){
        final  var query = "SELECT queryid, label from adcc.query where label = ?";
        // There is no ORDER BY, and query() collects every matching row into the list.
        final List<QueryIdLabelDto> result = jdbcTemplate.query(query,
                new Object[]{label},
                new int[]{Types.VARCHAR},
                ((rs, rowNum) -> new QueryIdLabelDto(rs.getLong("queryid"), rs.getString("label"))));

        // An empty result becomes Optional.empty. When several rows share a label, only the first
        // row the database returns is kept, and which row that is is not fixed.
        return result.isEmpty() ? Optional.empty() : Optional.of(result.get(0));
    }
}
