/*
 * Acts as the primary ResourceGroupDao bean and forwards each call to a delegate that
 * ComponentProxySupport picks per cluster, given the StorageVersionProvider and the injected daos.
 * Writes go through runForCluster and reads through applyForCluster. The Optional that
 * applyForCluster returns is collapsed here: collection reads fall back to an empty list, and the
 * single-status read falls back to an empty Optional.
 */
package io.arenadata.adcc.metricdb.resourcegroups;

import io.arenadata.common.ComponentProxySupport;
import io.arenadata.common.StorageVersionProvider;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component
@Primary
@Slf4j
public class ResourceGroupDaoProxy extends ComponentProxySupport<ResourceGroupDao> implements ResourceGroupDao {

    public ResourceGroupDaoProxy(StorageVersionProvider versionProvider, Collection<ResourceGroupDao> daos) {
        super(versionProvider, daos);
    }

    @Override
    public void save(int clusterId, Collection<ResourceGroupStatisticEntity> entities) {
        // Nothing is returned, so what happens for a cluster with no matching delegate is decided
        // inside runForCluster.
        runForCluster(clusterId, dao -> dao.save(clusterId, entities));
    }

    @Override
    public Optional<ResourceGroupStatusEntity> getLatestStatus(int clusterId, int groupId) {
        // The delegate already returns an Optional, so applyForCluster yields
        // Optional<Optional<...>>. flatMap(identity) flattens it, and both a missing delegate
        // result and a missing stored status end up as Optional.empty().
        return applyForCluster(clusterId, dao -> dao.getLatestStatus(clusterId, groupId))
                .flatMap(Function.identity());
    }

    @Override
    public Collection<ResourceGroupStatusEntity> getStatuses(int clusterId, Collection<Integer> groupIds, long dateFrom, long dateTo) {
        // List::of gives an immutable empty list, so callers must not add to a result that came
        // from this fallback.
        return applyForCluster(clusterId, dao -> dao.getStatuses(clusterId, groupIds, dateFrom, dateTo)).orElseGet(List::of);
    }

    @Override
    public Collection<ResourceGroupStatusEntity> getLatestStatuses(int clusterId, ResourceGroupCriteriaDto criteriaDto) {
        // Filtering and sorting by criteriaDto happen in the delegate; the proxy passes the
        // criteria on unchanged.
        return applyForCluster(clusterId, dao -> dao.getLatestStatuses(clusterId, criteriaDto)).orElseGet(List::of);
    }

    @Override
    public Collection<ResourceGroupPerHostEntity> getHostStatuses(int clusterId, Collection<Integer> groupIds, long dateFrom, long dateTo) {
        return applyForCluster(clusterId, dao -> dao.getHostStatuses(clusterId, groupIds, dateFrom, dateTo)).orElseGet(List::of);
    }

    @Override
    public Collection<ResourceGroupPerSegmentEntity> getSegmentStatuses(int clusterId, Collection<Integer> groupIds, long dateFrom, long dateTo) {
        return applyForCluster(clusterId, dao -> dao.getSegmentStatuses(clusterId, groupIds, dateFrom, dateTo)).orElseGet(List::of);
    }

    @Override
    public Collection<ResourceGroupPerHostEntity> getLatestHostStatuses(int clusterId, int groupId) {
        return applyForCluster(clusterId, dao -> dao.getLatestHostStatuses(clusterId, groupId)).orElseGet(List::of);
    }

    @Override
    public Collection<ResourceGroupPerSegmentEntity> getLatestSegmentStatuses(int clusterId, int groupId) {
        return applyForCluster(clusterId, dao -> dao.getLatestSegmentStatuses(clusterId, groupId)).orElseGet(List::of);
    }
}
