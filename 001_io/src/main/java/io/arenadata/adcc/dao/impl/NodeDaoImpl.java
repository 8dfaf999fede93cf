/*
 * Reads rows of adcc.node for a given query id. It returns either just the node ids, filtered by
 * state, or full NodeDto records that include each node's array of children.
 */
package io.arenadata.adcc.dao.impl;

import io.arenadata.adcc.dao.NodeDao;
import io.arenadata.adcc.dto.node.NodeDto;

import java.sql.Array;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class NodeDaoImpl implements NodeDao {

    private final JdbcTemplate jdbcTemplate;

    @Override
    public Collection<Integer> getNodeIdsByQueryId(long queryId) {
        // The filter compares state against 'EXECUTING' using the column's own ordering, so which
        // states pass depends on how that column is typed in the database.
        final var query = "SELECT nodeid from adcc.node where queryId = ? AND state <= 'EXECUTING'";
        return jdbcTemplate.query(query,
                new Object[]{queryId},
                new int[]{Types.BIGINT},
                (rs, rowNum) -> rs.getInt("nodeid"));
    }

    @Override
    public Collection<NodeDto> getNodesByQueryId(long queryId) {
        final var query = "SELECT nodeid, slice_id, state, children from adcc.node where queryId = ?";
        // Unlike getNodeIdsByQueryId this query has no state filter, so nodes in every state are
        // returned.
        return jdbcTemplate.query(query,
                new Object[]{queryId},
                new int[]{Types.BIGINT},
                (rs, rowNum) -> new NodeDto(rs.getInt("nodeid"),
                        rs.getInt("slice_id"),
                        rs.getString("state"),
                        getListFromSqlArray(rs.getArray("children")))
        );
    }
    /**
     * The cast assumes the driver returns the children column as Integer[]. The column and its
     * elements must be non-null because List.of rejects nulls, and the returned list is immutable.
     */
    private List<Integer> getListFromSqlArray(Array array) throws SQLException {
        final Integer[] stringArray = (Integer[]) array.getArray();
        return List.of(stringArray);
    }

}
