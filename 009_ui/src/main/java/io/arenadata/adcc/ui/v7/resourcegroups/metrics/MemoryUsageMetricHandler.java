/*
 * Supplies the memory usage metric for resource groups from the same per-host rows as the CPU
 * handler. The DAO returns rows for a cluster, group ids and a time window, and each row yields
 * its memory usage. Two values are combined by whole-number addition. The base handler is built
 * with the MEMORY_USAGE type, the one storage version ADB_7 and the statistics service.
 */
package io.arenadata.adcc.ui.v7.resourcegroups.metrics;

import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupDao;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerHostEntity;
import io.arenadata.adcc.metricdb.v7.ResourceGroupPerHostEntityV7;
import io.arenadata.adcc.ui.common.service.StatisticCommonService;
import io.arenadata.adcc.ui.resourcegroups.metrics.AbstractResourceGroupMetricHandler;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupMetricType;
import io.arenadata.common.StorageVersion;

import java.util.Collection;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class MemoryUsageMetricHandler extends AbstractResourceGroupMetricHandler<ResourceGroupPerHostEntity> {
    /**
     * Source of the per-host rows that getStatuses returns.
     */
    private final ResourceGroupDao dao;

    public MemoryUsageMetricHandler(StatisticCommonService statisticCommonService, ResourceGroupDao dao) {
        // The immutable one-element set limits this handler's declared storage versions to ADB_7.
        super(ResourceGroupMetricType.MEMORY_USAGE, Set.of(StorageVersion.ADB_7), statisticCommonService);
        this.dao = dao;
    }

    @Override
    protected Collection<ResourceGroupPerHostEntity> getStatuses(int clusterId,
                                                                 Collection<Integer> groupIds,
                                                                 long dateFrom,
                                                                 long dateTo) {
        // The query is the same per-host one the CPU handler uses; only the value read from each
        // row differs.
        return dao.getHostStatuses(clusterId, groupIds, dateFrom, dateTo);
    }

    @Override
    protected Number getValue(ResourceGroupPerHostEntity status) {
        // The cast requires the version 7 row type; any other type throws ClassCastException.
        return ((ResourceGroupPerHostEntityV7) status).getMemoryUsage();
    }

    @Override
    protected Number getSumStrategy(Number current, Number next) {
        // longValue drops any fraction before adding, e.g. 1024 and 2048 give 3072 as a Long; a
        // sum past Long.MAX_VALUE wraps negative.
        return current.longValue() + next.longValue();
    }
}
