/*
 * Base for the ADB_6 resource group metric handlers. It hands the shared base class a metric type,
 * the one-element version set and the statistics service. It answers the base class's status
 * queries by reading rows through ResourceGroupDao, so each subclass only has to pull one number
 * out of each row.
 */
package io.arenadata.adcc.ui.v6.resourcegroups.metrics;

import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupDao;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupStatusEntity;
import io.arenadata.adcc.ui.common.service.StatisticCommonService;
import io.arenadata.adcc.ui.resourcegroups.metrics.AbstractResourceGroupMetricHandler;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupMetricType;
import io.arenadata.common.StorageVersion;

import java.util.Collection;
import java.util.Set;

public abstract class AbstractMetricHandlerV6 extends AbstractResourceGroupMetricHandler<ResourceGroupStatusEntity> {

	/**
	 * Serves every status query of this handler; it is set once in the constructor and never
	 * reassigned.
	 */
	private final ResourceGroupDao dao;

	public AbstractMetricHandlerV6(ResourceGroupMetricType type, StatisticCommonService statisticCommonService,
			ResourceGroupDao dao) {
		// Set.of gives an immutable set whose only member is ADB_6, so ADB_6 is the only storage
		// version this handler declares.
		super(type, Set.of(StorageVersion.ADB_6), statisticCommonService);
		this.dao = dao;
	}

	@Override
	protected Collection<ResourceGroupStatusEntity> getStatuses(int clusterId, Collection<Integer> groupIds,
			long dateFrom, long dateTo) {
		// Passes the cluster id, the group ids and the dateFrom to dateTo bounds to the DAO
		// unchanged, and returns its collection with no filtering or sorting here.
		return dao.getStatuses(clusterId, groupIds, dateFrom, dateTo);
	}
}
