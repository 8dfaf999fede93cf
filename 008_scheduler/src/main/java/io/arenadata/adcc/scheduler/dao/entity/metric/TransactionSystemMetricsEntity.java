/*
 * Describes one transaction for system metrics work by id, cluster, session, and start and end
 * times. Its Lombok getters for startTime and endTime already match the ObjectSystemMetrics time
 * accessors, so only getObjectId is written by hand, returning id.
 */
package io.arenadata.adcc.scheduler.dao.entity.metric;

import io.arenadata.adcc.scheduler.metrics.ObjectSystemMetrics;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class TransactionSystemMetricsEntity implements ObjectSystemMetrics {
    private final long id;
    private final int cluster;
    private final int sessionId;
    private final Timestamp startTime;
    private final Timestamp endTime;

    /**
     * Used by subclasses to copy a transaction's fields. The Timestamp references are taken over
     * unchanged.
     */
    public TransactionSystemMetricsEntity(TransactionSystemMetricsEntity entityMetricDto) {
        this.id = entityMetricDto.getId();
        this.cluster = entityMetricDto.getCluster();
        this.sessionId = entityMetricDto.getSessionId();
        this.startTime = entityMetricDto.getStartTime();
        this.endTime = entityMetricDto.getEndTime();
    }

    @Override
    public long getObjectId() {
        return getId();
    }
}
