/*
 * Describes the performance metric columns and hands them out in groups, so each schema can add
 * the CPU, memory, virtual memory, read, write and spill columns it needs. Commands and
 * transactions get different memory and virtual memory groups; the other groups are the same for
 * both. The dotted names point into the nested systemMetrics object of a row, while the two
 * SEGMENT_ names are plain properties of a segment row.
 */
package io.arenadata.adcc.common.enums.columns.systemmetric;

import io.arenadata.adcc.common.enums.columns.Column;
import io.arenadata.adcc.common.enums.columns.ColumnType;

import java.util.Collection;
import java.util.List;

import lombok.Getter;

/**
 * Performance columns. The list columns are named by their path below a row's systemMetrics, which
 * is the same for query and transaction rows; the SEGMENT_ columns belong to the per-segment table.
 * The static getters give each column group in display order.
 */
@Getter
public enum SystemMetricColumn implements Column {
    /**
     * Every constant is visible and sortable, so only the type tells them apart in display:
     * PERCENT for CPU shares and skews, BYTES for sizes, and DURATION for total CPU time.
     */
    CPU_USAGE_PERCENT_AVG("systemMetrics.cpuUsagePercentAvg", "CPU average", true, true, ColumnType.PERCENT),
    CPU_SKEW("systemMetrics.cpuSkew", "CPU skew", true, true, ColumnType.PERCENT),
    CPU_USAGE_TOTAL("systemMetrics.cpuUsageTotal", "CPU time total", true, true, ColumnType.DURATION),
    CPU_USAGE_PER_PROC_PERCENT("systemMetrics.cpuUsagePerProcPercent", "CPU per process", true, true, ColumnType.PERCENT),
    MEM_MAX("systemMetrics.memMax", "RAM max", true, true, ColumnType.BYTES),
    MEM_AVG("systemMetrics.memAvg", "RAM average", true, true, ColumnType.BYTES),
    MEM_SKEW("systemMetrics.memSkew", "RAM skew", true, true, ColumnType.PERCENT),
    VMEM_MAX("systemMetrics.vmemMax", "Virtual memory max", true, true, ColumnType.BYTES),
    VMEM_AVG("systemMetrics.vmemAvg", "Virtual memory average", true, true, ColumnType.BYTES),
    VMEM_SKEW("systemMetrics.vmemSkew", "Virtual memory skew", true, true, ColumnType.PERCENT),
    READ_BYTES_AVG("systemMetrics.readBytesAvg", "Read average", true, true, ColumnType.BYTES),
    READ_SKEW("systemMetrics.readSkew", "Read skew", true, true, ColumnType.PERCENT),
    READ_BYTES_TOTAL("systemMetrics.readBytesTotal", "Read total", true, true, ColumnType.BYTES),
    WRITE_BYTES_AVG("systemMetrics.writeBytesAvg", "Write average", true, true, ColumnType.BYTES),
    WRITE_SKEW("systemMetrics.writeSkew", "Write skew", true, true, ColumnType.PERCENT),
    WRITE_BYTES_TOTAL("systemMetrics.writeBytesTotal", "Write total", true, true, ColumnType.BYTES),
    /**
     * Of the five spill columns, SPILL_HOSTS and SPILL_HOSTS_ABS are sizes, SPILL_ABS_SEG is a
     * per-segment maximum, and SPILL_SKEW and SPILL_SKEW_ABS_SEG are percentages.
     */
    SPILL_HOSTS("systemMetrics.spillHosts", "Spill size", true, true, ColumnType.BYTES),
    SPILL_ABS_SEG("systemMetrics.spillAbsSeg", "Spill max per segment", true, true, ColumnType.BYTES),
    SPILL_SKEW("systemMetrics.spillSkew", "Spill skew", true, true, ColumnType.PERCENT),
    SPILL_HOSTS_ABS("systemMetrics.spillHostsAbs", "Spill size max", true, true, ColumnType.BYTES),
    SPILL_SKEW_ABS_SEG("systemMetrics.spillSkewAbsSeg", "Spill skew max", true, true, ColumnType.PERCENT),
    /**
     * These two share labels with list columns, for example "Spill size" with SPILL_HOSTS, but use
     * plain names, and no group getter here returns them.
     */
    SEGMENT_SPILL_SIZE("spillSize", "Spill size", true, true, ColumnType.BYTES),
    SEGMENT_SPILL_FILES_NUMBER("spillFilesNumber", "Spill files", true, true, ColumnType.NUMBER);

    private final String name;
    private final String label;
    private final boolean sortable;
    private final boolean visible;
    private final ColumnType type;

    SystemMetricColumn(String name, String label, boolean sortable, boolean visible, ColumnType type) {
        this.name = name;
        this.label = label;
        this.sortable = sortable;
        this.visible = visible;
        this.type = type;
    }

    /**
     * Each getter returns an immutable List.of in display order, so callers cannot add to it or
     * put nulls in it.
     */
    public static Collection<SystemMetricColumn> getCpuColumns() {
        return List.of(CPU_USAGE_PERCENT_AVG, CPU_SKEW, CPU_USAGE_TOTAL, CPU_USAGE_PER_PROC_PERCENT);
    }

    /**
     * Query rows carry no memory maximum, so only transactions get MEM_MAX.
     */
    public static Collection<SystemMetricColumn> getMemoryColumnsForCommands() {
        return List.of(MEM_AVG, MEM_SKEW);
    }

    /**
     * MEM_MAX comes first, ahead of the average and skew that the command group also has.
     */
    public static Collection<SystemMetricColumn> getMemoryColumnsForTransactions() {
        return List.of(MEM_MAX, MEM_AVG, MEM_SKEW);
    }

    public static Collection<SystemMetricColumn> getVMemoryColumnsForCommands() {
        return List.of(VMEM_AVG, VMEM_SKEW);
    }

    /**
     * Same pattern as memory: the transaction group puts VMEM_MAX before the average and skew.
     */
    public static Collection<SystemMetricColumn> getVMemoryColumnsForTransactions() {
        return List.of(VMEM_MAX, VMEM_AVG, VMEM_SKEW);
    }

    /**
     * The read and write groups each hold average, skew and total, in that order.
     */
    public static Collection<SystemMetricColumn> getReadColumns() {
        return List.of(READ_BYTES_AVG, READ_SKEW, READ_BYTES_TOTAL);
    }

    public static Collection<SystemMetricColumn> getWriteColumns() {
        return List.of(WRITE_BYTES_AVG, WRITE_SKEW, WRITE_BYTES_TOTAL);
    }

    /**
     * All five list spill columns; the two SEGMENT_ columns are left out.
     */
    public static Collection<SystemMetricColumn> getSpillColumns() {
        return List.of(SPILL_HOSTS, SPILL_ABS_SEG, SPILL_SKEW, SPILL_HOSTS_ABS, SPILL_SKEW_ABS_SEG);
    }
}
