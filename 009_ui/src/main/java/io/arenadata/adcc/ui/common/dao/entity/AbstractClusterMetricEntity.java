/*
 * Maps the aggregate metric columns shared by cluster metric entities through @MappedSuperclass,
 * so subclasses inherit the columns without a table of their own. The metrics are averages,
 * maxima, sums, skews and totals for CPU, disk reads and writes, memory and virtual memory. The
 * class has no setters, so values come only from JPA loading. Every getter returns its field as
 * stored, except getCpuUsageTotal, which rescales to seconds.
 */
package io.arenadata.adcc.ui.common.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.MappedSuperclass;

import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

@MappedSuperclass
public class AbstractClusterMetricEntity {
    @Column(name = "last_update")
    private Timestamp lastUpdate;
    @Column(name = "cpu_usage_percent_avg")
    private Double cpuUsagePercentAvg;
    @Column(name = "cpu_usage_percent_sum")
    private Double cpuUsagePercentSum;
    /**
     * The skew columns are exposed under shorter names: cpuSkew, readSkew and writeSkew.
     */
    @Column(name = "cpu_usage_percent_skew")
    private Double cpuSkew;
    /**
     * Held in milliseconds, as stored. The getter converts it to seconds, so callers never see
     * this raw unit.
     */
    @Column(name = "cpu_usage_total")
    private Long cpuUsageTotal;
    @Column(name = "read_bytes_avg")
    private Double readBytesAvg;
    @Column(name = "read_bytes_max")
    private Long readBytesMax;
    /**
     * Read and write bytes each keep separate _sum and _total columns, mapped to distinct fields.
     */
    @Column(name = "read_bytes_sum")
    private Long readBytesSum;
    @Column(name = "read_bytes_skew")
    private Double readSkew;
    @Column(name = "read_bytes_total")
    private Long readBytesTotal;
    @Column(name = "write_bytes_avg")
    private Double writeBytesAvg;
    @Column(name = "write_bytes_max")
    private Long writeBytesMax;
    @Column(name = "write_bytes_sum")
    private Long writeBytesSum;
    @Column(name = "write_bytes_skew")
    private Double writeSkew;
    @Column(name = "write_bytes_total")
    private Long writeBytesTotal;
    @Column(name = "mem_avg")
    private Double memAvg;
    @Column(name = "mem_max")
    private Long memMax;
    @Column(name = "mem_skew")
    private Double memSkew;
    /**
     * Unlike reads and writes, memory has no _total column. The mem_sum column is exposed as
     * memTotal.
     */
    @Column(name = "mem_sum")
    private Long memTotal;
    @Column(name = "vmem_avg")
    private Double vmemAvg;
    @Column(name = "vmem_max")
    private Long vmemMax;
    @Column(name = "vmem_skew")
    private Double vmemSkew;
    /**
     * Likewise, vmem_sum is exposed as vmemTotal.
     */
    @Column(name = "vmem_sum")
    private Long vmemTotal;
    @Column(name = "cpu_usage_per_proc_percent")
    private Double cpuUsagePerProcPercent;

    /**
     * TimeUnit truncates toward zero, so 12999 ms becomes 12 s and 999 ms becomes 0. A null column
     * stays null instead of failing on unboxing.
     */
    public Long getCpuUsageTotal() {
        return cpuUsageTotal != null ?
                TimeUnit.MILLISECONDS.toSeconds(cpuUsageTotal)
                : null;
    }

    public Timestamp getLastUpdate() {
        return lastUpdate;
    }

    public Double getCpuUsagePercentAvg() {
        return cpuUsagePercentAvg;
    }

    public Double getCpuUsagePercentSum() {
        return cpuUsagePercentSum;
    }

    public Double getCpuSkew() {
        return cpuSkew;
    }

    public Double getReadBytesAvg() {
        return readBytesAvg;
    }

    public Long getReadBytesMax() {
        return readBytesMax;
    }

    public Long getReadBytesSum() {
        return readBytesSum;
    }

    public Double getReadSkew() {
        return readSkew;
    }

    public Long getReadBytesTotal() {
        return readBytesTotal;
    }

    public Double getWriteBytesAvg() {
        return writeBytesAvg;
    }

    public Long getWriteBytesMax() {
        return writeBytesMax;
    }

    public Long getWriteBytesSum() {
        return writeBytesSum;
    }

    public Double getWriteSkew() {
        return writeSkew;
    }

    public Long getWriteBytesTotal() {
        return writeBytesTotal;
    }

    public Double getMemAvg() {
        return memAvg;
    }

    public Long getMemMax() {
        return memMax;
    }

    public Double getMemSkew() {
        return memSkew;
    }

    public Long getMemTotal() {
        return memTotal;
    }

    public Double getVmemAvg() {
        return vmemAvg;
    }

    public Long getVmemMax() {
        return vmemMax;
    }

    public Double getVmemSkew() {
        return vmemSkew;
    }

    public Long getVmemTotal() {
        return vmemTotal;
    }

    public Double getCpuUsagePerProcPercent() {
        return cpuUsagePerProcPercent;
    }
}
