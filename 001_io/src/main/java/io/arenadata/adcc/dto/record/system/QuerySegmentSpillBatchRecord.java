/*
 * Describes one segment's spill (segment id, bytes spilled, file count) for a query, written as a
 * create statement through AbstractCacheBatchRecord. The base picks either the key-based or the
 * label-based statement, and this class returns the matching argument array and query type for
 * each.
 */
package io.arenadata.adcc.dto.record.system;

import io.arenadata.adcc.dto.record.AbstractCacheBatchRecord;
import io.arenadata.adcc.service.PostgresQueryType;
import io.arenadata.adcc.service.QueryType;

import lombok.Getter;

@Getter
public class QuerySegmentSpillBatchRecord extends AbstractCacheBatchRecord {

    private final long stamp;
    private final int segId;
    private final long spillSize;
    private final int numFiles;
    private final String queryLabelSegId;

    public QuerySegmentSpillBatchRecord(String queryLabel, long stamp, int segId, long spillSize, int numFiles, int retryCount) {
        super(queryLabel, retryCount);
        this.stamp = stamp;
        this.segId = segId;
        this.spillSize = spillSize;
        this.numFiles = numFiles;
        // The label and segment id are joined with a hyphen, so label "q1" with segment 3 gives
        // "q1-3". The char '-' is appended as text, not added as a number.
        this.queryLabelSegId = queryLabel + '-' + segId;
    }

    public QuerySegmentSpillBatchRecord(String queryLabel, long stamp, int segId, long spillSize, int numFiles) {
        this(queryLabel, stamp, segId, spillSize, numFiles, DEFAULT_RETRY_COUNT);
    }

    @Override
    protected Object[] getArgsWithId() {
        // The key comes first and the segment values follow, in the order SEGMENT_SPILL_CREATE_ID
        // expects.
        return new Object[]{getQueryIdPK(), segId, spillSize, numFiles};
    }

    @Override
    protected Object[] getArgsWithoutId() {
        // Here the label comes last, after the segment values, unlike the keyed variant where the
        // key comes first.
        return new Object[]{segId, spillSize, numFiles, getQueryLabel()};
    }

    @Override
    protected QueryType getQueryTypeWithId() {
        return PostgresQueryType.SEGMENT_SPILL_CREATE_ID;
    }

    @Override
    protected QueryType getQueryTypeWithoutId() {
        return PostgresQueryType.SEGMENT_SPILL_CREATE;
    }
}
