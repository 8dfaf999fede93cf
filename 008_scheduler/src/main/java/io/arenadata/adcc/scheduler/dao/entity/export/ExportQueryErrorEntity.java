/*
 * Immutable error row for an exported query, loaded by QueryDao.getErrors for a batch of query
 * ids. It holds its own id, the owning queryId, segment and slice ids, and the message text.
 */
package io.arenadata.adcc.scheduler.dao.entity.export;

import lombok.Getter;

@Getter
public class ExportQueryErrorEntity {
    private final long id;
    private final long queryId;
    private final int segId;
    private final int sliceId;
    private final String message;

    public ExportQueryErrorEntity(long id, long queryId, int segId, int sliceId, String message) {
        this.id = id;
        this.queryId = queryId;
        this.segId = segId;
        this.sliceId = sliceId;
        this.message = message;
    }
}
