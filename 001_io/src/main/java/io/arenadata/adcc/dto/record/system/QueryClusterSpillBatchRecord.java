/*
 * Holds one query's cluster-wide spill totals (size, per-segment absolute value, skew, host count)
 * for a batched write. The base AbstractCacheBatchRecord picks between two statements: one keyed
 * by the query's primary key and one keyed by the query label. Each getArgs method returns the
 * positional values for its statement, and each getQueryType method names that statement. The two
 * argument arrays must stay aligned with the placeholders of CLUSTER_SPILL_UPDATE_ID and
 * CLUSTER_SPILL_UPDATE.
 */
package io.arenadata.adcc.dto.record.system;

import io.arenadata.adcc.dto.record.AbstractCacheBatchRecord;
import io.arenadata.adcc.service.PostgresQueryType;
import io.arenadata.adcc.service.QueryType;

import lombok.Getter;

@Getter
public class QueryClusterSpillBatchRecord extends AbstractCacheBatchRecord {

    private final long stamp;
    private final long spill;
    private final long spillAbsSeg;
    private final double spillSkew;
    private final long spillHosts;

    public QueryClusterSpillBatchRecord(final String queryLabel,
                                        final long stamp,
                                        final long spill,
                                        final long spillAbsSeg,
                                        final double spillSkew,
                                        final long spillHosts,
                                        int retryCount) {
        super(queryLabel, retryCount);
        this.stamp = stamp;
        this.spill = spill;
        this.spillAbsSeg = spillAbsSeg;
        this.spillSkew = spillSkew;
        this.spillHosts = spillHosts;
    }

    /**
     * Same as the full constructor, with the retry budget set to the base class's
     * DEFAULT_RETRY_COUNT.
     */
    public QueryClusterSpillBatchRecord(final String queryLabel,
                                        final long stamp,
                                        final long spill,
                                        final long spillAbsSeg,
                                        final double spillSkew,
                                        final long spillHosts) {
        this(queryLabel, stamp, spill, spillAbsSeg, spillSkew, spillHosts, DEFAULT_RETRY_COUNT);
    }

    @Override
    protected Object[] getArgsWithId() {
        // The array has 16 positional values, and the spill fields repeat in a fixed pattern. The
        // primary key from getQueryIdPK() fills slot 1, so reordering any entry shifts every later
        // placeholder in CLUSTER_SPILL_UPDATE_ID.
        return new Object[]{getQueryIdPK(), spill, spillAbsSeg, spillSkew, spillHosts, spillHosts, spillSkew, spill,
                spillSkew, spillHosts, spillAbsSeg, spillAbsSeg, spillHosts, spillHosts, spillSkew, spillSkew};
    }

    @Override
    protected Object[] getArgsWithoutId() {
        // Uses the same 16-value layout as the keyed variant, except the label is at slot 7 and
        // spill takes slot 1 instead of the key.
        return new Object[]{spill, spillAbsSeg, spillSkew, spillHosts, spillHosts, spillSkew, getQueryLabel(), spill,
                spillSkew, spillHosts, spillAbsSeg, spillAbsSeg, spillHosts, spillHosts, spillSkew, spillSkew};
    }

    @Override
    protected QueryType getQueryTypeWithId() {
        return PostgresQueryType.CLUSTER_SPILL_UPDATE_ID;
    }

    @Override
    protected QueryType getQueryTypeWithoutId() {
        return PostgresQueryType.CLUSTER_SPILL_UPDATE;
    }
}
