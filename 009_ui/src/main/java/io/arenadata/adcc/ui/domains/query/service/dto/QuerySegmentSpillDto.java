/*
 * Immutable spill figures for one segment of one query: label, segment id, spill size and file
 * count. The spills cache keys its per-query map by segId.
 */
package io.arenadata.adcc.ui.domains.query.service.dto;

public class QuerySegmentSpillDto {
    private final String queryLabel;
    private final int segId;
    private final long spillSize;
    private final int numFiles;

    public String getQueryLabel() {
        return queryLabel;
    }

    public int getSegId() {
        return segId;
    }

    public long getSpillSize() {
        return spillSize;
    }

    public int getNumFiles() {
        return numFiles;
    }

    public QuerySegmentSpillDto(final String queryLabel, final int segId, final long spillSize, final int numFiles) {
        this.queryLabel = queryLabel;
        this.segId = segId;
        this.spillSize = spillSize;
        this.numFiles = numFiles;
    }
}
