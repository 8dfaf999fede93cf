/*
 * Immutable value holding the session id, segment id and ccnt of a process. Equality, hashing and
 * toString use all three fields, so it works as a map key or set element.
 */
package io.arenadata.adcc.agent.metrics.model;

import java.util.Objects;

public class GpMetrics {
    private final int sessionId;
    private final int segmentId;
    private final int ccnt;

    public GpMetrics(final int sessionId, final int segmentId, final int ccnt) {
        this.sessionId = sessionId;
        this.segmentId = segmentId;
        this.ccnt = ccnt;
    }

    public int getSessionId() {
        return sessionId;
    }

    public int getSegmentId() {
        return segmentId;
    }

    public int getCcnt() {
        return ccnt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GpMetrics gpMetrics = (GpMetrics) o;
        // Two instances are equal only when all three ints match. Objects.equals boxes the ints
        // but still compares them by value.
        return Objects.equals(sessionId, gpMetrics.sessionId) && Objects.equals(segmentId, gpMetrics.segmentId) && Objects.equals(ccnt, gpMetrics.ccnt);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps the two consistent for
        // hash-based collections.
        return Objects.hash(sessionId, segmentId, ccnt);
    }

    @Override
    public String toString() {
        return "GpMetrics{" +
                "sessionId=" + sessionId +
                ", segmentId=" + segmentId +
                ", ccnt=" + ccnt +
                '}';
    }
}
