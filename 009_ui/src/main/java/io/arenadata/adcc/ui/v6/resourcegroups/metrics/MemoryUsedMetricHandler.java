/*
 * Reports used memory per resource group on ADB_6. The inherited DAO query supplies the status
 * rows, and this class returns the memoryUsed value of each.
 */
package io.arenadata.adcc.ui.v6.resourcegroups.metrics;

import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupDao;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupStatusEntity;
import io.arenadata.adcc.metricdb.v6.ResourceGroupStatusEntityV6;
import io.arenadata.adcc.ui.common.service.StatisticCommonService;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupMetricType;

import org.springframework.stereotype.Component;

@Component
public class MemoryUsedMetricHandler extends AbstractMetricHandlerV6 {

	public MemoryUsedMetricHandler(StatisticCommonService statisticCommonService,
			ResourceGroupDao dao) {
		// Selects ResourceGroupMetricType.MEMORY_USED.
		super(ResourceGroupMetricType.MEMORY_USED, statisticCommonService, dao);
	}

	@Override
	protected Number getValue(ResourceGroupStatusEntity status) {
		// Works only on ResourceGroupStatusEntityV6 rows; another subtype throws
		// ClassCastException.
		return ((ResourceGroupStatusEntityV6) status).getMemoryUsed();
	}
}
