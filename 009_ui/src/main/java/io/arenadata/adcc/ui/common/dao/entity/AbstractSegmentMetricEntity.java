/*
 * Maps the per-host segment metric columns for inheriting entities through @MappedSuperclass.
 * These are hostname, update time, CPU percentage, memory, virtual memory, and read and write
 * bytes. Unlike the cluster superclass, it holds single raw values rather than aggregates. Every
 * getter returns its field unchanged.
 */
package io.arenadata.adcc.ui.common.dao.entity;

import jakarta.persistence.Column;
import jakarta.persistence.MappedSuperclass;

import java.sql.Timestamp;

@MappedSuperclass
public class AbstractSegmentMetricEntity {
    private String hostname;
    @Column(name = "last_update")
    private Timestamp lastUpdate;
    @Column(name = "cpu_usage_percent")
    private Double cpuUsagePercent;
    @Column(name = "mem")
    private Long mem;
    @Column(name = "vmem")
    private Long vmem;
    @Column(name = "read_bytes")
    private Long readBytes;
    @Column(name = "write_bytes")
    private Long writeBytes;

    public String getHostname() {
        return hostname;
    }

    public Timestamp getLastUpdate() {
        return lastUpdate;
    }

    public Double getCpuUsagePercent() {
        return cpuUsagePercent;
    }

    public Long getMem() {
        return mem;
    }

    public Long getVmem() {
        return vmem;
    }

    public Long getReadBytes() {
        return readBytes;
    }

    public Long getWriteBytes() {
        return writeBytes;
    }
}
