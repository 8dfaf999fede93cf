/*
 * Declares storage access for one cluster's resource group metrics: saving collected statistic
 * rows, and reading group, per-host and per-segment status. Each read comes either as the latest
 * snapshot or for a set of group ids between dateFrom and dateTo. The proxy in this package
 * receives every implementation together with a StorageVersionProvider.
 */
package io.arenadata.adcc.metricdb.resourcegroups;

import io.arenadata.common.StorageVersionDependent;

import java.util.Collection;
import java.util.Optional;

public interface ResourceGroupDao extends StorageVersionDependent {

    void save(int clusterId, Collection<ResourceGroupStatisticEntity> resourceGroups);

    Optional<ResourceGroupStatusEntity> getLatestStatus(int clusterId, int groupId);

    Collection<ResourceGroupStatusEntity> getLatestStatuses(int clusterId, ResourceGroupCriteriaDto criteriaDto);

    Collection<ResourceGroupStatusEntity> getStatuses(int clusterId, Collection<Integer> groupIds, long dateFrom, long dateTo);

    Collection<ResourceGroupPerHostEntity> getLatestHostStatuses(int clusterId, int groupId);

    Collection<ResourceGroupPerHostEntity> getHostStatuses(int clusterId, Collection<Integer> groupIds, long dateFrom, long dateTo);

    Collection<ResourceGroupPerSegmentEntity> getLatestSegmentStatuses(int clusterId, int groupId);

    Collection<ResourceGroupPerSegmentEntity> getSegmentStatuses(int clusterId, Collection<Integer> groupIds, long dateFrom, long dateTo);
}
