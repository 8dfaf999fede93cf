/*
 * Collects one resource group's group status, per-host and per-segment statuses and IO statistics,
 * then converts them into metric-database statistic entities. The group status is set once, while
 * the other three inputs are added one at a time.
 */
package io.arenadata.adcc.scheduler.resourcegroups.statistics;

import io.arenadata.adcc.adb.resourcegroups.ResourceGroupIOStatsEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusHostEntity;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupStatusSegmentEntity;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupStatisticEntity;

import java.util.Collection;

public interface ResourceGroupStatisticBuilder {

    void setGroupStatus(ResourceGroupStatusEntity groupStatus);

    void addHostStatus(ResourceGroupStatusHostEntity hostStatus);

    void addSegmentStatus(ResourceGroupStatusSegmentEntity segmentStatus);

    void addIOStats(ResourceGroupIOStatsEntity ioStats);

    /**
     * Returns a collection, so a single builder can yield several statistic entities from what it
     * was given.
     */
    Collection<ResourceGroupStatisticEntity> build();

}
