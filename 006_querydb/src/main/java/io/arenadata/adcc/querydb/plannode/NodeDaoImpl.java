/*
 * Counts executing plan nodes of three tracked types per cluster for queries that are still
 * running or cancelling, and returns the counts as a nested map keyed by cluster and
 * NodeStatisticType. One SQL statement is built once from the name map, so the IN filter and the
 * row mapping always use the same set of names.
 */
package io.arenadata.adcc.querydb.plannode;

import io.arenadata.adcc.common.enums.statistic.NodeStatisticType;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
public class NodeDaoImpl implements NodeDao {
    /**
     * Maps node type names as stored in adcc.node to their statistic type. The same keys also form
     * the SQL filter, so adding an entry here changes both.
     */
    private static final Map<String, NodeStatisticType> nodeTypeStatisticNames = Map.of(
            "Redistribute Motion", NodeStatisticType.REDISTRIBUTE_MOTION,
            "Dynamic Seq Scan", NodeStatisticType.DYNSEQ_SCAN,
            "Broadcast Motion", NodeStatisticType.BROADCAST_MOTION
    );
    /**
     * Turns the keys into a quoted SQL list, for example 'Broadcast Motion', 'Dynamic Seq Scan',
     * 'Redistribute Motion'. The order is whatever Map.of iterates, which does not matter for an
     * IN list.
     */
    private static final String NODE_TYPE_SQL_VALUES = nodeTypeStatisticNames.keySet().stream()
            .map(nodeType -> "'" + nodeType + "'")
            .collect(Collectors.joining(", "));

    private static final String NODE_TYPE_ACTIVITY_GET = """
            SELECT q.cluster, nodetype, COUNT(*)::int AS count
            FROM adcc.node
            JOIN adcc.query q ON q.queryid = node.queryid
            WHERE nodetype IN (%s)
              AND state = 'EXECUTING'
              AND q.status IN ('RUNNING', 'CANCELLING')
            GROUP BY q.cluster, nodetype
            """.formatted(NODE_TYPE_SQL_VALUES);

    private final JdbcTemplate jdbcTemplate;

    public NodeDaoImpl(@Qualifier("postgresJdbcTemplate") JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public Map<Integer, Map<NodeStatisticType, Integer>> getNodeTypeActivity() {
        return jdbcTemplate.query(NODE_TYPE_ACTIVITY_GET, rs -> {
            // A cluster with no matching nodes gets no entry, and an empty result yields an empty
            // map.
            Map<Integer, Map<NodeStatisticType, Integer>> result = new HashMap<>();
            while (rs.next()) {
                var cluster = rs.getInt("cluster");
                // The SQL admits only names that are keys of the map, so this lookup finds a type
                // for every row.
                var nodeType = nodeTypeStatisticNames.get(rs.getString("nodetype"));
                var count = rs.getInt("count");
                var metricMap = result.computeIfAbsent(cluster, __ -> new EnumMap<>(NodeStatisticType.class));
                // GROUP BY makes each cluster and node type pair unique, so this put never
                // overwrites a count.
                metricMap.put(nodeType, count);
            }

            return result;
        });
    }
}
