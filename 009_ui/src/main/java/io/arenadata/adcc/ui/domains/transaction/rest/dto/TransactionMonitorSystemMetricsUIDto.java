/*
 * Adds transaction-wide aggregates on top of a base system-metrics DTO: totals, maxima, averages
 * and skews for CPU, memory, virtual memory and disk reads and writes. The constructor passes the
 * base DTO to the parent constructor and stores every other value unchanged. All fields are boxed,
 * so any of them can be null when a metric is absent.
 */
package io.arenadata.adcc.ui.domains.transaction.rest.dto;

import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SystemMetricsUIDto;

import lombok.Getter;

@Getter
public class TransactionMonitorSystemMetricsUIDto extends SystemMetricsUIDto {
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
     * Read values come total first and then average, but write values come average first and then
     * total. Callers must follow this order, because positional null arguments would not be caught
     * by the compiler.
     */
    public TransactionMonitorSystemMetricsUIDto(final SystemMetricsUIDto dto, Long cpuUsageTotal, Double cpuUsagePercentAvg,
                                                Long memMax, Double memAvg, Double memSkew, Long vmemMax, Double vmemAvg,
                                                Double vmemSkew, Long readBytesTotal, Double readBytesAvg, Double writeBytesAvg,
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
}
