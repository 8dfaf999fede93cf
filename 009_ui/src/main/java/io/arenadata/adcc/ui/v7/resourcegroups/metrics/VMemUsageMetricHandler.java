/*
 * Supplies the virtual memory usage metric for resource groups from per-segment rows rather than
 * per-host ones. The DAO returns segment rows for a cluster, group ids and a time window, and each
 * row yields its vmem usage. Two values are combined by whole-number addition. The base handler
 * gets the VMEM_USAGE type, the one storage version ADB_7 and the statistics service.
 */
package io.arenadata.adcc.ui.v7.resourcegroups.metrics;

import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupDao;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerSegmentEntity;
import io.arenadata.adcc.metricdb.v7.ResourceGroupPerSegmentEntityV7;
import io.arenadata.adcc.ui.common.service.StatisticCommonService;
import io.arenadata.adcc.ui.resourcegroups.metrics.AbstractResourceGroupMetricHandler;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupMetricType;
import io.arenadata.common.StorageVersion;

import java.util.Collection;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class VMemUsageMetricHandler extends AbstractResourceGroupMetricHandler<ResourceGroupPerSegmentEntity> {
    /**
     * Source of the per-segment rows that getStatuses returns.
     */
    private final ResourceGroupDao dao;

    public VMemUsageMetricHandler(StatisticCommonService statisticCommonService, ResourceGroupDao dao) {
        // The immutable one-element set limits this handler's declared storage versions to ADB_7.
        super(ResourceGroupMetricType.VMEM_USAGE, Set.of(StorageVersion.ADB_7), statisticCommonService);
        this.dao = dao;
    }

    @Override
    protected Collection<ResourceGroupPerSegmentEntity> getStatuses(int clusterId,
                                                                    Collection<Integer> groupIds,
                                                                    long dateFrom,
                                                                    long dateTo) {
        // Reads segment-level rows, so there can be one row per segment where the host query gives
        // one per host.
        return dao.getSegmentStatuses(clusterId, groupIds, dateFrom, dateTo);
    }

    @Override
    protected Number getValue(ResourceGroupPerSegmentEntity status) {
        // The cast requires the version 7 segment row type; any other type throws
        // ClassCastException.
        return ((ResourceGroupPerSegmentEntityV7) status).getVmemUsage();
    }

    @Override
    protected Number getSumStrategy(Number current, Number next) {
        // longValue truncates any fraction before adding, e.g. 512 and 256 give 768 as a Long;
        // overflow past Long.MAX_VALUE wraps.
        return current.longValue() + next.longValue();
    }
}
