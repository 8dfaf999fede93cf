/*
 * Immutable row for one cluster at one instant, holding counts of three plan node kinds;
 * PlanNodeStatisticsDaoImpl.save binds these fields in declaration order to the five insert
 * columns.
 */
package io.arenadata.adcc.metricdb.plannodes;

import java.sql.Timestamp;

import lombok.Getter;

@Getter
public class PlanNodeStatisticDaoDto {
    private final int clusterId;
    /**
     * May be null, and the row is then inserted with a NULL datetime.
     */
    private final Timestamp dateTime;
    private final int broadcastMotion;
    private final int redistributeMotion;
    private final int dynamicSeqScan;

    public PlanNodeStatisticDaoDto(int clusterId,
                                   Timestamp dateTime,
                                   int broadcastMotion,
                                   int redistributeMotion,
                                   int dynamicSeqScan) {
        this.clusterId = clusterId;
        this.dateTime = dateTime;
        this.broadcastMotion = broadcastMotion;
        this.redistributeMotion = redistributeMotion;
        this.dynamicSeqScan = dynamicSeqScan;
    }
}
