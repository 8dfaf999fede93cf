/*
 * Record pairing one process's resource figures with its session, segment and ccnt identity.
 * transform flattens the pair into the single ProcessMetric message that the executor adds to each
 * snapshot.
 */
package io.arenadata.adcc.agent.metrics.model;

import ADBCC.agent.ProcessMetricSnapshot;

public record AdccMetrics(
        ProcessMetrics processMetrics,
        GpMetrics gpMetrics) {

    /**
     * Segment id, session id and ccnt come from gpMetrics, and every other field comes from
     * processMetrics; the ram value is not copied. Both components must be non-null, or the first
     * getter call throws.
     */
    public ProcessMetricSnapshot.ProcessMetric transform() {
        return ProcessMetricSnapshot.ProcessMetric.newBuilder()
                .setSegId(gpMetrics.getSegmentId())
                .setSessionId(gpMetrics.getSessionId())
                .setCcnt(gpMetrics.getCcnt())
                .setUss(processMetrics.getUss())
                .setRss(processMetrics.getRss())
                .setPss(processMetrics.getPss())
                .setReadBytes(processMetrics.getBytesRead())
                .setWriteBytes(processMetrics.getBytesWritten())
                .setUptime(processMetrics.getUptime())
                .setProcTime(processMetrics.getProcTime())
                .setVmem(processMetrics.getVirtualSize())
                .setProcCount(processMetrics.getProcessCount())
                .setUptimeDiff(processMetrics.getUptimeDiff())
                .setProctimeDiff(processMetrics.getProctimeDiff())
                .setBytesReadDiff(processMetrics.getBytesReadDiff())
                .setBytesWrittenDiff(processMetrics.getBytesWrittenDiff())
                .build();
    }
}
