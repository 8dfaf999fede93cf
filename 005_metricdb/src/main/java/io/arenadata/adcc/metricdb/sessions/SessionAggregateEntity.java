/*
 * Immutable carrier of a cluster id, a session id, that session's process ids and its start time,
 * as returned by SessionDao.getAggregate.
 */
package io.arenadata.adcc.metricdb.sessions;

import java.sql.Timestamp;

public class SessionAggregateEntity {
    private final int cluster;
    private final int sessionId;
    /**
     * The constructor stores the caller's array and getPids returns that same array, so any change
     * to it shows through.
     */
    private final int[] pids;
    private final Timestamp sessionStart;

    public int getCluster() {
        return cluster;
    }

    public int getSessionId() {
        return sessionId;
    }

    public int[] getPids() {
        return pids;
    }

    public Timestamp getSessionStart() {
        return sessionStart;
    }

    public SessionAggregateEntity(int cluster, int sessionId, int[] pids, Timestamp sessionStart) {
        this.cluster = cluster;
        this.sessionId = sessionId;
        this.pids = pids;
        this.sessionStart = sessionStart;
    }
}
