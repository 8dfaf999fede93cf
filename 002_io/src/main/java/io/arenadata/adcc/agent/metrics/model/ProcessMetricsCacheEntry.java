/*
 * Cached per-process reading: pid, expiration counter, uptime, processing time and IO byte totals.
 * upExpirationCounter returns a copy whose counter is one higher.
 */
package io.arenadata.adcc.agent.metrics.model;

public record ProcessMetricsCacheEntry(
        int processID,
        int expirationCounter,
        long uptime,
        long procTime,
        long bytesRead,
        long bytesWritten) {
    /**
     * Records are immutable, so the caller must keep the returned entry; the original keeps its
     * old counter and every other field is copied unchanged.
     */
    public ProcessMetricsCacheEntry upExpirationCounter() {
        return new ProcessMetricsCacheEntry(
                processID(),
                expirationCounter() + 1,
                uptime(),
                procTime(),
                bytesRead(),
                bytesWritten()
                );
    }
}
