/*
 * Immutable holder of per-query resource statistics: skew and average pairs for CPU, resident and
 * virtual memory, reads and writes, plus spill counts and skews and CPU and byte totals. Lombok
 * generates a getter per field and one constructor taking every field in declaration order, so
 * reordering or inserting fields silently changes which argument lands where.
 */
package io.arenadata.adcc.ui.domains.query.rest.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class QueryDetailsSystemMetricsUIDto {

    private final Long queryId;
    private final Double cpuSkew;
    private final Double cpuAvg;
    private final Double memorySkew;
    private final Double memoryAvg;
    private final Double vmemorySkew;
    private final Double vmemoryAvg;
    private final Double readSkew;
    private final Double readAvg;
    private final Double writeSkew;
    private final Double writeAvg;
    /**
     * Primitive, so unlike the boxed neighbours it can never be null.
     */
    private final boolean needRefresh;
    private final Long spillHosts;
    private final Long spillAbsSeg;
    private final Double spillSkew;
    private final Long spillHostsAbs;
    private final Double spillSkewAbsSeg;
    private final Long cpuUsageTotal;
    private final Long readBytesTotal;
    private final Long writeBytesTotal;
    private final Double cpuUsagePerProcPercent;

}
