/*
 * Holds one process's memory sizes, IO byte totals, uptime and processing time, process count, and
 * differences since the previous reading. Every field is fixed at construction except ram, which
 * starts at 0 and changes only through setRam. AdccMetrics.transform reads every getter except
 * getRam. The constructor caps proctimeDiff so it never exceeds uptimeDiff.
 */
package io.arenadata.adcc.agent.metrics.model;

public class ProcessMetrics {
    private final long uptime;
    private final long procTime;
    /**
     * Only mutable field; it stays 0 unless setRam is called, and transform never reads it.
     */
    private double ram = 0;
    private final long uss;
    private final long rss;
    private final long pss;
    private final long bytesRead;
    private final long bytesWritten;
    private final long virtualSize;
    private final int processCount;
    /**
     * The four difference fields are int, while the running totals above are long.
     */
    private final int uptimeDiff;
    private final int proctimeDiff;
    private final int bytesReadDiff;
    private final int bytesWrittenDiff;

    /**
     * Parameter order differs from field order: uss, rss and pss come first and uptime is sixth,
     * so callers must pass arguments by this signature.
     */
    public ProcessMetrics(long uss,
                          long rss,
                          long pss,
                          long bytesRead,
                          long bytesWritten,
                          long uptime,
                          long procTime,
                          long virtualSize,
                          int processCount,
                          int uptimeDiff,
                          int proctimeDiff,
                          int bytesReadDiff,
                          int bytesWrittenDiff) {
        this.uss = uss;
        this.rss = rss;
        this.pss = pss;
        this.bytesRead = bytesRead;
        this.bytesWritten = bytesWritten;
        this.uptime = uptime;
        this.procTime = procTime;
        this.virtualSize = virtualSize;
        this.processCount = processCount;
        this.uptimeDiff = uptimeDiff;
        // Caps processing time at elapsed uptime for the interval; for example proctimeDiff 1500
        // with uptimeDiff 1000 is stored as 1000, while 800 stays 800.
        this.proctimeDiff = (proctimeDiff > uptimeDiff) ? uptimeDiff : proctimeDiff;
        this.bytesReadDiff = bytesReadDiff;
        this.bytesWrittenDiff = bytesWrittenDiff;
    }

    public long getUptime() {
        return uptime;
    }

    public long getProcTime() {
        return procTime;
    }

    public double getRam() {
        return ram;
    }

    public long getUss() {
        return uss;
    }

    public long getRss() {
        return rss;
    }

    public long getPss() {
        return pss;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public long getVirtualSize() {
        return virtualSize;
    }

    public int getProcessCount() {
        return processCount;
    }

    public int getUptimeDiff() {
        return uptimeDiff;
    }

    public int getProctimeDiff() {
        return proctimeDiff;
    }

    public int getBytesReadDiff() {
        return bytesReadDiff;
    }

    public int getBytesWrittenDiff() {
        return bytesWrittenDiff;
    }

    @Override
    public String toString() {
        // Built through the getters, so it shows the capped proctimeDiff and the current ram.
        return "ProcessMetrics(uptime=" + this.getUptime() + ", procTime=" + this.getProcTime() + ", ram=" + this.getRam() + ", uss=" + this.getUss() + ", rss=" + this.getRss() + ", pss=" + this.getPss() + ", bytesRead=" + this.getBytesRead() + ", bytesWritten=" + this.getBytesWritten() + ", virtualSize=" + this.getVirtualSize() + ", processCount=" + this.getProcessCount() + ", uptimeDiff=" + this.getUptimeDiff() + ", proctimeDiff=" + this.getProctimeDiff() + ", bytesReadDiff=" + this.getBytesReadDiff() + ", bytesWrittenDiff=" + this.getBytesWrittenDiff() + ")";
    }

    public void setRam(final double ram) {
        this.ram = ram;
    }
}
