/*
 * Immutable response object that carries, like HistorySystemMetricsUIDto, the three parent skews
 * plus sixteen spill, memory, CPU and I/O values with the same names and types. The two classes
 * share no code beyond SystemMetricsUIDto, so a field added to one must be added to the other by
 * hand if both are to stay alike. Construction copies the skews from an existing
 * SystemMetricsUIDto and stores the rest as given; only getters follow.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric;

public class MonitorSystemMetricsUIDto extends SystemMetricsUIDto {
    /**
     * All values are boxed and may be null; nothing is validated or defaulted.
     */
    private final Long spillHosts;
    private final Long spillAbsSeg;
    private final Double spillSkew;
    private final Long spillHostsAbs;
    private final Double spillSkewAbsSeg;

    private final Double memAvg;
    private final Double memSkew;
    private final Double vmemAvg;
    private final Double vmemSkew;
    private final Double readBytesAvg;
    private final Double writeBytesAvg;
    private final Double cpuUsagePercentAvg;

    /**
     * The three Long totals and cpuUsagePerProcPercent are grouped last, and the constructor takes
     * them in that same place, after cpuUsagePercentAvg.
     */
    private final Long cpuUsageTotal;
    private final Long readBytesTotal;
    private final Long writeBytesTotal;
    private final Double cpuUsagePerProcPercent;

    /**
     * Many parameters share a type and bind by position, so a swapped pair of Double or Long
     * arguments compiles unnoticed. A call written for HistorySystemMetricsUIDto cannot be reused
     * as is, because that constructor puts cpuUsageTotal, readBytesTotal and writeBytesTotal
     * between the averages.
     */
    public MonitorSystemMetricsUIDto(final SystemMetricsUIDto dto,
                                     Long spillHosts,
                                     Long spillAbsSeg,
                                     Double spillSkew,
                                     Long spillHostsAbs,
                                     Double spillSkewAbsSeg,
                                     Double memAvg,
                                     Double memSkew,
                                     Double vmemAvg,
                                     Double vmemSkew,
                                     Double readBytesAvg,
                                     Double writeBytesAvg,
                                     Double cpuUsagePercentAvg,
                                     Long cpuUsageTotal,
                                     Long readBytesTotal,
                                     Long writeBytesTotal,
                                     Double cpuUsagePerProcPercent) {

        // Needs a non-null dto, because the parent constructor reads its three skews through
        // getters.
        super(dto);
        this.spillHosts = spillHosts;
        this.spillAbsSeg = spillAbsSeg;
        this.spillSkew = spillSkew;
        this.spillHostsAbs = spillHostsAbs;
        this.spillSkewAbsSeg = spillSkewAbsSeg;
        this.memAvg = memAvg;
        this.memSkew = memSkew;
        this.vmemAvg = vmemAvg;
        this.vmemSkew = vmemSkew;
        this.readBytesAvg = readBytesAvg;
        this.writeBytesAvg = writeBytesAvg;
        this.cpuUsagePercentAvg = cpuUsagePercentAvg;

        this.cpuUsageTotal = cpuUsageTotal;
        this.readBytesTotal = readBytesTotal;
        this.writeBytesTotal = writeBytesTotal;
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

    public Double getVmemSkew() {
        return vmemSkew;
    }

    public Double getReadBytesAvg() {
        return readBytesAvg;
    }

    public Double getWriteBytesAvg() {
        return writeBytesAvg;
    }

    public Double getCpuUsagePercentAvg() {
        return cpuUsagePercentAvg;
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
