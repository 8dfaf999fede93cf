/*
 * Contract for a handler of one metric type: it names the storage versions it serves and returns
 * one series per resource group for a cluster and range.
 */
package io.arenadata.adcc.ui.resourcegroups.metrics;

import io.arenadata.adcc.ui.domains.cluster.service.dto.StatisticRange;
import io.arenadata.common.StorageVersionDependent;

import java.util.Collection;

public interface ResourceGroupMetricHandler extends StorageVersionDependent {
    ResourceGroupMetricType getType();

    Collection<ResourceGroupMetrics> getMetrics(
            int clusterId,
            Collection<Integer> groupIds,
            StatisticRange statisticRange
    );
}
