/*
 * Builds one metric series per resource group for a cluster and time range from stored resource
 * group rows. getMetrics asks the subclass for rows through getStatuses and groups them by group
 * id. For each group it maps epoch-second timestamps to getValue, merging rows that share a second
 * through getSumStrategy. statisticCommonService.fillDataCollection then turns that map into the
 * series over the range, using the metric type's default value. A group with no rows in the range
 * yields no entry.
 */
package io.arenadata.adcc.ui.resourcegroups.metrics;

import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupEntity;
import io.arenadata.adcc.ui.common.service.StatisticCommonService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.StatisticRange;
import io.arenadata.common.StorageVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AbstractResourceGroupMetricHandler<V extends ResourceGroupEntity> implements ResourceGroupMetricHandler {

    private final ResourceGroupMetricType type;
    private final Set<StorageVersion> supportedVersions;
    private final StatisticCommonService statisticCommonService;

    @Override
    public Collection<ResourceGroupMetrics> getMetrics(
            int clusterId,
            Collection<Integer> groupIds,
            StatisticRange statisticRange
    ) {
        Collection<ResourceGroupMetrics> idMetricsDtos = new ArrayList<>();
        // groupingBy collects into a HashMap, so the result follows that map's order rather than
        // the order of groupIds, and ids with no rows are left out.
        getStatuses(clusterId, groupIds, statisticRange.getStartTime(), statisticRange.getEndTime())
                .stream()
                .collect(Collectors.groupingBy(ResourceGroupEntity::getGroupId, Collectors.toList()))
                .forEach((key, value) -> idMetricsDtos.add(getMetricsByGroupId(key.intValue(), value, statisticRange)));
        return idMetricsDtos;
    }

    protected abstract Collection<V> getStatuses(int clusterId, Collection<Integer> groupIds, long startTime, long endTime);

    protected abstract Number getValue(V entity);

    // Resolves values sharing a timestamp; by default the later one wins.
    protected Number getSumStrategy(Number current, Number next) {
        return next;
    }

    public AbstractResourceGroupMetricHandler(
            final ResourceGroupMetricType type,
            final Set<StorageVersion> supportedVersions,
            final StatisticCommonService statisticCommonService
    ) {
        this.type = type;
        this.supportedVersions = supportedVersions;
        this.statisticCommonService = statisticCommonService;
    }

    @Override
    public ResourceGroupMetricType getType() {
        return type;
    }

    @Override
    public Set<StorageVersion> getSupportedVersions() {
        return supportedVersions;
    }

    private ResourceGroupMetrics getMetricsByGroupId(
            long groupId,
            Collection<V> data,
            StatisticRange statisticRange
    ) {
        Map<Long, Number> metrics = new HashMap<>();
        // The first row at a timestamp is stored as is, and each later one is combined through
        // getSumStrategy(stored, new). For example, rows valued 2 then 3 at second 1000 keep 3 by
        // default. getValue must not return null, because Map.merge rejects null values.
        data.forEach(value -> metrics.merge(value.toDatetimeInEpochSeconds(), getValue(value), this::getSumStrategy));
        return new ResourceGroupMetrics(
                groupId,
                statisticCommonService.fillDataCollection(statisticRange, metrics, type.getDefaultValue())
        );
    }
}
