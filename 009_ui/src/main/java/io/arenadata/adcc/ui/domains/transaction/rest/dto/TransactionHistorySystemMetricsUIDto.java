/*
 * Extends the query system-metrics DTO with transaction-level aggregates. These cover CPU totals
 * and averages; memory and virtual-memory maxima, averages and skews; read and write byte totals
 * and averages; and the per-process CPU percentage. The inherited part comes from an existing
 * SystemMetricsUIDto handed to the parent constructor. The added fields are final and exposed only
 * through getters, so they do not change after construction.
 */
package io.arenadata.adcc.ui.domains.transaction.rest.dto;

import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SystemMetricsUIDto;

public class TransactionHistorySystemMetricsUIDto extends SystemMetricsUIDto {

    /**
     * Naming differs from TransactionDetailsSystemMetricsUIDto: averages here use an Avg suffix
     * (memAvg, vmemAvg), where that class uses an avg prefix (avgMem, avgVmem).
     */
    private final Long cpuUsageTotal;
    private final Double cpuUsagePercentAvg;
    private final Long memMax;
    private final Double memAvg;
    private final Double memSkew;
    private final Long vmemMax;
    private final Double vmemAvg;
    private final Double vmemSkew;
    private final Long readBytesTotal;
    private final Double readBytesAvg;
    private final Double writeBytesAvg;
    private final Long writeBytesTotal;
    private final Double cpuUsagePerProcPercent;

    /**
     * Thirteen extra values follow the source DTO, and many share the type Double or Long, so the
     * argument order must match exactly. Note that writeBytesAvg comes before writeBytesTotal, the
     * reverse of the read pair, where readBytesTotal precedes readBytesAvg.
     */
    public TransactionHistorySystemMetricsUIDto(final SystemMetricsUIDto dto, Long cpuUsageTotal,
                                                Double cpuUsagePercentAvg, Long memMax, Double memAvg,
                                                Double memSkew, Long vmemMax, Double vmemAvg, Double vmemSkew,
                                                Long readBytesTotal, Double readBytesAvg, Double writeBytesAvg,
                                                Long writeBytesTotal, Double cpuUsagePerProcPercent) {
        super(dto);
        this.cpuUsageTotal = cpuUsageTotal;
        this.cpuUsagePercentAvg = cpuUsagePercentAvg;
        this.memMax = memMax;
        this.memAvg = memAvg;
        this.memSkew = memSkew;
        this.vmemMax = vmemMax;
        this.vmemAvg = vmemAvg;
        this.vmemSkew = vmemSkew;
        this.readBytesTotal = readBytesTotal;
        this.readBytesAvg = readBytesAvg;
        this.writeBytesAvg = writeBytesAvg;
        this.writeBytesTotal = writeBytesTotal;
        this.cpuUsagePerProcPercent = cpuUsagePerProcPercent;
    }

    public Long getCpuUsageTotal() {
        return cpuUsageTotal;
    }

    public Double getCpuUsagePercentAvg() {
        return cpuUsagePercentAvg;
    }

    public Long getMemMax() {
        return memMax;
    }

    public Double getMemAvg() {
        return memAvg;
    }

    public Double getMemSkew() {
        return memSkew;
    }

    public Long getVmemMax() {
        return vmemMax;
    }

    public Double getVmemAvg() {
        return vmemAvg;
    }

    public Double getVmemSkew() {
        return vmemSkew;
    }

    public Long getReadBytesTotal() {
        return readBytesTotal;
    }

    public Double getReadBytesAvg() {
        return readBytesAvg;
    }

    public Double getWriteBytesAvg() {
        return writeBytesAvg;
    }

    public Long getWriteBytesTotal() {
        return writeBytesTotal;
    }

    public Double getCpuUsagePerProcPercent() {
        return cpuUsagePerProcPercent;
    }
}
