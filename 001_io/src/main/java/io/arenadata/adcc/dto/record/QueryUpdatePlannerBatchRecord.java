/*
 * Carries one planner update for a query (its text, plan node, analyzed flag and compressed plan
 * text) as batch arguments in two shapes, each paired with its own query type. The
 * AbstractCacheBatchRecord parent decides which pair is used. Only nodeId is mutable, so it can be
 * assigned after construction.
 */
package io.arenadata.adcc.dto.record;

import io.arenadata.adcc.service.PostgresQueryType;
import io.arenadata.adcc.service.QueryType;

import lombok.Getter;
import lombok.Setter;

@Getter
public class QueryUpdatePlannerBatchRecord extends AbstractCacheBatchRecord {

    private final String name;
    private final String text;
    @Setter
    private Integer nodeId;
    private final boolean analyzed;
    private final byte[] planTextCompressed;

    public QueryUpdatePlannerBatchRecord(final String queryLabel,
                                         int retryCount,
                                         final String name,
                                         final String text,
                                         final Integer nodeId,
                                         final boolean analyzed,
                                         byte[] planTextCompressed) {
        super(queryLabel, retryCount);
        this.name = name;
        this.text = text;
        this.nodeId = nodeId;
        this.analyzed = analyzed;
        this.planTextCompressed = planTextCompressed;
    }

    @Override
    protected Object[] getArgsWithId() {
        // Same first five values as getArgsWithoutId, with the primary key from getQueryIdPK last
        // instead of the label. This goes with QUERY_UPDATE_PLANNER_ID below.
        return new Object[]{text, name, nodeId, analyzed, planTextCompressed, getQueryIdPK()};
    }

    @Override
    protected Object[] getArgsWithoutId() {
        // Ends with the query label, for when no primary key is at hand, and is paired with
        // QUERY_UPDATE_PLANNER.
        return new Object[]{text, name, nodeId, analyzed, planTextCompressed, getQueryLabel()};
    }

    @Override
    protected QueryType getQueryTypeWithId() {
        return PostgresQueryType.QUERY_UPDATE_PLANNER_ID;
    }

    @Override
    protected QueryType getQueryTypeWithoutId() {
        return PostgresQueryType.QUERY_UPDATE_PLANNER;
    }
}
