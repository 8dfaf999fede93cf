/*
 * Immutable record of an id, last bucket time and one segment's metric entity, plus read and write
 * throughput in bytes per second.
 */
package io.arenadata.adcc.scheduler.dao.dto;

import io.arenadata.adcc.scheduler.dao.entity.metric.SegmentSystemMetricEntity;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class SystemMetricsSegmentDaoDto {
    private final long id;
    private final Date lastBucketTime;
    private final SegmentSystemMetricEntity segmentSystemMetricEntity;
    private final long readBytesPerSecond;
    private final long writeBytesPerSecond;
}
