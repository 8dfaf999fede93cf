/*
 * Pairs a copy of existing transaction metrics with a map of per-segment last update times, and
 * exposes the result as ObjectSegmentsMetrics.
 */
package io.arenadata.adcc.scheduler.dao.entity.metric;

import io.arenadata.adcc.scheduler.metrics.ObjectSegmentsMetrics;

import java.sql.Timestamp;
import java.util.Map;

import lombok.Getter;

@Getter
public class TransactionSegmentSystemMetricsEntity extends TransactionSystemMetricsEntity implements ObjectSegmentsMetrics {
    private final Map<Integer, Timestamp> segmentLastUpdates;

    /**
     * The map is kept by reference rather than copied, so the caller's later edits remain visible.
     */
    public TransactionSegmentSystemMetricsEntity(TransactionSystemMetricsEntity transactionSystemMetricsEntity, Map<Integer, Timestamp> segmentLastUpdates) {
        super(transactionSystemMetricsEntity);
        this.segmentLastUpdates = segmentLastUpdates;
    }
}
