/*
 * Pairs a copy of existing query metrics with a map of per-segment last update times, and exposes
 * the result as ObjectSegmentsMetrics.
 */
package io.arenadata.adcc.scheduler.dao.entity.metric;

import io.arenadata.adcc.scheduler.metrics.ObjectSegmentsMetrics;

import java.sql.Timestamp;
import java.util.Map;

import lombok.Getter;

@Getter
public class QuerySegmentsSystemMetricsEntity extends QuerySystemMetricsEntity implements ObjectSegmentsMetrics {
    private final Map<Integer, Timestamp> segmentLastUpdates;

    /**
     * The map is stored by reference, so the caller's later changes to it show through this
     * object.
     */
    public QuerySegmentsSystemMetricsEntity(QuerySystemMetricsEntity querySystemMetricsEntity, Map<Integer, Timestamp> segmentLastUpdates) {
        super(querySystemMetricsEntity);
        this.segmentLastUpdates = segmentLastUpdates;
    }
}
