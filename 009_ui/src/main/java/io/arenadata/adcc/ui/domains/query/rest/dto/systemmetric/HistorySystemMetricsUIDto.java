/*
 * Immutable response object that carries the three skew values of SystemMetricsUIDto plus spill,
 * memory, virtual memory, CPU and read/write figures. A caller first builds a SystemMetricsUIDto,
 * then passes it with the extra values to the constructor. The constructor copies the skews
 * through the parent and stores the rest as given. Only getters follow, so nothing changes after
 * construction.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric;

public class HistorySystemMetricsUIDto extends SystemMetricsUIDto {
    /**
     * Counts and totals are boxed Long and averages, skews and percentages are boxed Double, so
     * any of them may be null; the constructor checks none of them.
     */
    private final Long spillHosts;
    private final Long spillAbsSeg;
    private final Double spillSkew;
    private final Long spillHostsAbs;
    private final Double spillSkewAbsSeg;

    private final Double memAvg;
    private final Double memSkew;

    private final Double vmemAvg;
    private final Long cpuUsageTotal;
    private final Double vmemSkew;
    private final Double readBytesAvg;
    private final Long readBytesTotal;
    private final Double writeBytesAvg;
    private final Long writeBytesTotal;
    private final Double cpuUsagePercentAvg;
    private final Double cpuUsagePerProcPercent;

    /**
     * Arguments bind by position and many share a type, so two swapped Double values still compile
     * and land silently in the wrong fields. Here cpuUsageTotal sits between vmemAvg and vmemSkew.
     * MonitorSystemMetricsUIDto uses a different order, with the Long totals after
     * cpuUsagePercentAvg.
     */
    public HistorySystemMetricsUIDto(final SystemMetricsUIDto dto,
                                     Long spillHosts,
                                     Long spillAbsSeg,
                                     Double spillSkew,
                                     Long spillHostsAbs,
                                     Double spillSkewAbsSeg,
                                     Double memAvg,
                                     Double memSkew,
                                     Double vmemAvg,
                                     Long cpuUsageTotal,
                                     Double vmemSkew,
                                     Double readBytesAvg,
                                     Long readBytesTotal,
                                     Double writeBytesAvg,
                                     Long writeBytesTotal,
                                     Double cpuUsagePercentAvg,
                                     Double cpuUsagePerProcPercent) {

        // Copies cpuSkew, readSkew and writeSkew from dto through its getters, so a null dto
        // throws a NullPointerException before any field of this class is assigned.
        super(dto);
        this.spillHosts = spillHosts;
        this.spillAbsSeg = spillAbsSeg;
        this.spillSkew = spillSkew;
        this.spillHostsAbs = spillHostsAbs;
        this.spillSkewAbsSeg = spillSkewAbsSeg;
        this.memAvg = memAvg;
        this.memSkew = memSkew;
        this.vmemAvg = vmemAvg;
        this.cpuUsageTotal = cpuUsageTotal;
        this.vmemSkew = vmemSkew;
        this.readBytesAvg = readBytesAvg;
        this.readBytesTotal = readBytesTotal;
        this.writeBytesAvg = writeBytesAvg;
        this.writeBytesTotal = writeBytesTotal;
        this.cpuUsagePercentAvg = cpuUsagePercentAvg;
        this.cpuUsagePerProcPercent = cpuUsagePerProcPercent;
    }

    public Long getSpillHosts() {
        return spillHosts;
    }

    public Long getSpillAbsSeg() {
        return spillAbsSeg;
    }

    public Double getSpillSkew() {
        return spillSkew;
    }

    public Long getSpillHostsAbs() {
        return spillHostsAbs;
    }

    public Double getSpillSkewAbsSeg() {
        return spillSkewAbsSeg;
    }

    public Double getMemAvg() {
        return memAvg;
    }

    public Double getMemSkew() {
        return memSkew;
    }

    public Double getVmemAvg() {
        return vmemAvg;
    }

    public Long getCpuUsageTotal() {
        return cpuUsageTotal;
    }

    public Double getVmemSkew() {
        return vmemSkew;
    }

    public Double getReadBytesAvg() {
        return readBytesAvg;
    }

    public Long getReadBytesTotal() {
        return readBytesTotal;
    }

    public Double getWriteBytesAvg() {
        return writeBytesAvg;
    }

    public Long getWriteBytesTotal() {
        return writeBytesTotal;
    }

    public Double getCpuUsagePercentAvg() {
        return cpuUsagePercentAvg;
    }

    public Double getCpuUsagePerProcPercent() {
        return cpuUsagePerProcPercent;
    }
}
