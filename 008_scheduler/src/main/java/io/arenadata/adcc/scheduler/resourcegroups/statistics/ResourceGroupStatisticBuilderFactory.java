package io.arenadata.adcc.scheduler.resourcegroups.statistics;

import io.arenadata.common.StorageVersionDependent;

import java.time.LocalDateTime;

public interface ResourceGroupStatisticBuilderFactory extends StorageVersionDependent {

    /**
     * Creates a builder for one cluster and resource group. The builder is bound to the
     * calculation timestamp passed in.
     */
    ResourceGroupStatisticBuilder create(int clusterId, int groupId, LocalDateTime calculatedStatsTs);
}
