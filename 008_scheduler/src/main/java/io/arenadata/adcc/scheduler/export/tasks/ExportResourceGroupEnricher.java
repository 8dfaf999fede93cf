/*
 * Expands a SQL template with one "?" placeholder per cluster id and binds those ids in the same
 * iteration order, so a query can filter on any number of clusters.
 */
package io.arenadata.adcc.scheduler.export.tasks;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ExportResourceGroupEnricher {
    private final Collection<Integer> clusters;

    /**
     * The template must hold exactly one %s, and any other percent sign in it must be written as
     * %%. With three clusters, "IN (%s)" becomes "IN (?, ?, ?)"; with no clusters the %s becomes
     * an empty string.
     */
    public String buildSql(String query) {
        return String.format(query, getQueryConditions());
    }

    public void setParameters(PreparedStatement ps) throws SQLException {
        int index = 1; //First parameter placed in sql template
        for (Integer clusterId : clusters) {
            ps.setInt(index++, clusterId);
        }
    }

    /**
     * Returns the last index that setParameters filled. With three clusters, positions 1–3 are
     * used and 3 is returned, so the next parameter goes at 4.
     */
    public int getParametersStartIndex() {
        return clusters.size();
    }

    private String getQueryConditions() {
        return IntStream.range(0, clusters.size())
                .mapToObj(i -> "?")
                .collect(Collectors.joining(", "));
    }
}
