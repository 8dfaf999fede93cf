/*
 * Immutable row for an active query, as returned by QueryDao.getActive. It holds the query id, a
 * submitted value, a label, the pid, and the cluster, backend, lx, tm and session ids that place
 * it.
 */
package io.arenadata.adcc.scheduler.dao.entity;

import lombok.Getter;

@Getter
public class QueryEntity {
    private final long queryId;
    /**
     * submitted is a raw long here, unlike the Timestamp fields of the export entities, so any
     * conversion to a time falls to the reader.
     */
    private final long submitted;
    private final String queryLabel;
    private final int pid;
    private final int cluster;
    private final int backendId;
    private final int lxId;
    private final int tmId;
    private final int sessionId;

    public QueryEntity(long queryId,
                       long submitted,
                       String queryLabel,
                       int pid,
                       int cluster,
                       int backendId,
                       int lxId,
                       int tmId,
                       int sessionId) {
        this.queryId = queryId;
        this.submitted = submitted;
        this.queryLabel = queryLabel;
        this.pid = pid;
        this.cluster = cluster;
        this.backendId = backendId;
        this.lxId = lxId;
        this.tmId = tmId;
        this.sessionId = sessionId;
    }
}
