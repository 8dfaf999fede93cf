/*
 * Builds an SQL condition that limits rows to the listed databases of each cluster, and binds its
 * values. buildSql puts one placeholder group per map entry into the query's %s, and setParameters
 * then fills two slots per entry from index 1. Both read the same map, so the map must not change
 * between the two calls.
 */
package io.arenadata.adcc.metricdb.sessions;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class ExportSessionQueryEnricher {
    /**
     * Keys are bound to cluster_id and values to the database collection. An empty map gives an
     * empty condition and binds nothing.
     */
    private final Map<Integer, Collection<String>> clusterDatabasesMap;

    public ExportSessionQueryEnricher(Map<Integer, Collection<String>> clusterDatabasesMap) {
        this.clusterDatabasesMap = clusterDatabasesMap;
    }

    /**
     * The query must hold exactly one %s. With three clusters it becomes three "(cluster_id = ?
     * AND has(?, datname))" groups joined by OR, which is six placeholders.
     */
    public String buildSql(String query) {
        return String.format(query, getQueryConditions());
    }

    /**
     * Call this after preparing the statement built by buildSql. Each entry's id and collection
     * sit next to each other, which matches the order inside one group.
     */
    public void setParameters(PreparedStatement ps) throws SQLException {
        int index = 1;
        for (Map.Entry<Integer, Collection<String>> entry : clusterDatabasesMap.entrySet()) {
            ps.setInt(index++, entry.getKey());
            ps.setObject(index++, entry.getValue());
        }
    }

    /**
     * Equals the number of slots that setParameters fills. With three clusters it binds slots 1 to
     * 6, and this returns 6.
     */
    public int getParametersStartIndex() {
        return clusterDatabasesMap.size() * 2;
    }

    private String getQueryConditions() {
        return IntStream.range(0, clusterDatabasesMap.size())
                .mapToObj(clusterIndex -> "(cluster_id = ? AND has(?, datname))")
                .collect(Collectors.joining(" OR "));
    }
}
