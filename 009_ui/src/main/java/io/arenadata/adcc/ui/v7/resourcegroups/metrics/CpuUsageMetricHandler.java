/*
 * Supplies the CPU usage metric for resource groups from per-host records. Rows for a cluster, a
 * set of group ids and a time window come from the DAO, and each row yields its CPU usage. Two
 * values are combined by float addition. The base handler gets the metric type, the one storage
 * version ADB_7 and the shared statistics service.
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
public class CpuUsageMetricHandler extends AbstractResourceGroupMetricHandler<ResourceGroupPerHostEntity> {
    /**
     * Source of the per-host rows that getStatuses returns.
     */
    private final ResourceGroupDao dao;

    public CpuUsageMetricHandler(StatisticCommonService statisticCommonService, ResourceGroupDao dao) {
        // Set.of gives an immutable one-element set, so ADB_7 is the only storage version declared
        // for this handler.
        super(ResourceGroupMetricType.CPU_USAGE, Set.of(StorageVersion.ADB_7), statisticCommonService);
        this.dao = dao;
    }

    @Override
    protected Collection<ResourceGroupPerHostEntity> getStatuses(int clusterId,
                                                                 Collection<Integer> groupIds,
                                                                 long dateFrom,
                                                                 long dateTo) {
        // Cluster, group ids and the dateFrom to dateTo bounds pass unchanged to the per-host
        // query; nothing is filtered here.
        return dao.getHostStatuses(clusterId, groupIds, dateFrom, dateTo);
    }

    @Override
    protected Number getValue(ResourceGroupPerHostEntity status) {
        // The cast assumes every row is the version 7 subtype; any other row type throws
        // ClassCastException.
        return ((ResourceGroupPerHostEntityV7) status).getCpuUsage();
    }

    @Override
    protected Number getSumStrategy(Number current, Number next) {
        // Float addition keeps fractions, e.g. 12.5 and 30.25 give 42.75, boxed as a Float.
        return current.floatValue() + next.floatValue();
    }
}
