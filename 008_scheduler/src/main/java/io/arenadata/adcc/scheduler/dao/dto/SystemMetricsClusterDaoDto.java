/*
 * Immutable record of an id and last bucket time, together with a cluster metric entity and a
 * total metric entity.
 */
package io.arenadata.adcc.scheduler.dao.dto;

import io.arenadata.adcc.scheduler.dao.entity.metric.ClusterSystemMetricEntity;
import io.arenadata.adcc.scheduler.dao.entity.metric.SystemTotalMetricEntity;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class SystemMetricsClusterDaoDto {
    private final long id;
    private final Date lastBucketTime;
    private final ClusterSystemMetricEntity clusterSystemMetricEntity;
    private final SystemTotalMetricEntity systemTotalMetricEntity;
}
