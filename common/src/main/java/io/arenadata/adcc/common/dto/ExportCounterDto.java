/*
 * Immutable group of fifteen int counters that can be added field by field. DEFAULT is the zero
 * starting point for sums, and equality compares every counter.
 */
package io.arenadata.adcc.common.dto;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
@AllArgsConstructor
public class ExportCounterDto {
    /**
     * AllArgsConstructor takes arguments in field declaration order, so the fifteen zeros fill the
     * fields below in that order.
     */
    public static final ExportCounterDto DEFAULT = new ExportCounterDto(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    public static ExportCounterDto sum(ExportCounterDto o, ExportCounterDto n) {
        // Returns a new object and leaves both inputs unchanged, for example query 3 plus query 4
        // gives 7. Arguments must follow field order, because two swapped int arguments still
        // compile. A null argument throws NullPointerException.
        return new ExportCounterDto(
            o.query + n.query,
            o.queryError + n.queryError,
            o.queryClusterSystemMetrics + n.queryClusterSystemMetrics,
            o.transaction + n.transaction,
            o.resgroupConfigAudit + n.resgroupConfigAudit,
            o.resgroupStatus + n.resgroupStatus,
            o.resgroupStatusPerSegment + n.resgroupStatusPerSegment,
            o.resgroupStatusPerHost + n.resgroupStatusPerHost,
            o.auditAuth + n.auditAuth,
            o.auditAuthAdb + n.auditAuthAdb,
            o.auditOperation + n.auditOperation,
            o.clusterCount + n.clusterCount,
            o.session + n.session,
            o.relationStatistic + n.relationStatistic,
            o.waitEvent + n.waitEvent
        );
    }

    /**
     * The order of these fields sets the parameter order of the generated constructor that DEFAULT
     * and sum rely on.
     */
    private final int query;
    private final int queryError;
    private final int queryClusterSystemMetrics;
    private final int transaction;
    private final int resgroupConfigAudit;
    private final int resgroupStatus;
    private final int resgroupStatusPerSegment;
    private final int resgroupStatusPerHost;
    private final int auditAuth;
    private final int auditAuthAdb;
    private final int auditOperation;
    private final int clusterCount;
    private final int session;
    private final int relationStatistic;
    private final int waitEvent;
}
