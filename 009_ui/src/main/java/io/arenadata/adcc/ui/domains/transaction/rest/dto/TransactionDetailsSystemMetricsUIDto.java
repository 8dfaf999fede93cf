/*
 * Holds the system metrics shown in a transaction's details: CPU usage and skew; memory and
 * virtual memory with their maxima, skews and averages; read and write bytes with their skews and
 * averages; totals; and per-process CPU. Values are set only through the two constructors and read
 * through getters, since the class has no setters. The one-argument constructor yields an object
 * that carries only the needRefresh flag and leaves every metric null.
 */
package io.arenadata.adcc.ui.domains.transaction.rest.dto;

public class TransactionDetailsSystemMetricsUIDto {

    private Double cpuUsagePercent;
    private Double cpuSkew;
    private Long mem;
    private Long memMax;
    private Double memSkew;
    private Long vmem;
    private Long vmemMax;
    private Double vmemSkew;
    private Long readBytes;
    private Long writeBytes;
    private Double readSkew;
    private Double writeSkew;
    private Double avgReadBytes;
    private Double avgWriteBytes;
    private Double avgMem;
    private Double avgVmem;
    /**
     * This is a primitive boolean, so it defaults to false and can never be null, unlike every
     * metric field here, all of which are boxed.
     */
    private boolean needRefresh;

    /**
     * These four fields also follow needRefresh in the full constructor's parameter list, so
     * callers must pass the arguments in declaration order.
     */
    private Long cpuUsageTotal;
    private Long readBytesTotal;
    private Long writeBytesTotal;
    private Double cpuUsagePerProcPercent;

    /**
     * Every boxed metric stays null here, and only needRefresh carries a set value.
     */
    public TransactionDetailsSystemMetricsUIDto(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /**
     * Each parameter maps onto the field of the same name, in declaration order. Many parameters
     * share the type Double or Long, so swapped arguments still compile; for example, passing
     * memMax in the mem position produces no error.
     */
    public TransactionDetailsSystemMetricsUIDto(final Double cpuUsagePercent, final Double cpuSkew, final Long mem,
                                                final Long memMax, final Double memSkew, final Long vmem,
                                                final Long vmemMax, final Double vmemSkew, final Long readBytes,
                                                final Long writeBytes, final Double readSkew, final Double writeSkew,
                                                final Double avgReadBytes, final Double avgWriteBytes,
                                                final Double avgMem, final Double avgVmem, final boolean needRefresh,
                                                final Long cpuUsageTotal, final Long readBytesTotal,
                                                final Long writeBytesTotal, final Double cpuUsagePerProcPercent) {
        this.cpuUsagePercent = cpuUsagePercent;
        this.cpuSkew = cpuSkew;
        this.mem = mem;
        this.memMax = memMax;
        this.memSkew = memSkew;
        this.vmem = vmem;
        this.vmemMax = vmemMax;
        this.vmemSkew = vmemSkew;
        this.readBytes = readBytes;
        this.writeBytes = writeBytes;
        this.readSkew = readSkew;
        this.writeSkew = writeSkew;
        this.avgReadBytes = avgReadBytes;
        this.avgWriteBytes = avgWriteBytes;
        this.avgMem = avgMem;
        this.avgVmem = avgVmem;
        this.needRefresh = needRefresh;
        this.cpuUsageTotal = cpuUsageTotal;
        this.readBytesTotal = readBytesTotal;
        this.writeBytesTotal = writeBytesTotal;
        this.cpuUsagePerProcPercent = cpuUsagePerProcPercent;
    }

    public Double getCpuUsagePercent() {
        return cpuUsagePercent;
    }

    public Double getCpuSkew() {
        return cpuSkew;
    }

    public Long getMem() {
        return mem;
    }

    public Long getMemMax() {
        return memMax;
    }

    public Double getMemSkew() {
        return memSkew;
    }

    public Long getVmem() {
        return vmem;
    }

    public Long getVmemMax() {
        return vmemMax;
    }

    public Double getVmemSkew() {
        return vmemSkew;
    }

    public Long getReadBytes() {
        return readBytes;
    }

    public Long getWriteBytes() {
        return writeBytes;
    }

    public Double getReadSkew() {
        return readSkew;
    }

    public Double getWriteSkew() {
        return writeSkew;
    }

    public Double getAvgReadBytes() {
        return avgReadBytes;
    }

    public Double getAvgWriteBytes() {
        return avgWriteBytes;
    }

    public Double getAvgMem() {
        return avgMem;
    }

    public Double getAvgVmem() {
        return avgVmem;
    }

    /**
     * Under JavaBean naming, the is- prefix exposes this boolean as the property needRefresh.
     */
    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public Long getCpuUsageTotal() {
        return cpuUsageTotal;
    }

    public Long getReadBytesTotal() {
        return readBytesTotal;
    }

    public Long getWriteBytesTotal() {
        return writeBytesTotal;
    }

    public Double getCpuUsagePerProcPercent() {
        return cpuUsagePerProcPercent;
    }
}
