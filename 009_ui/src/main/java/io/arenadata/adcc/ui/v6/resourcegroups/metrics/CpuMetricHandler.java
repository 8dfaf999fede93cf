/*
 * Reports resource group CPU for ADB_6. The base class fetches status rows through
 * ResourceGroupDao, and this handler reads the cpu value from each row.
 */
package io.arenadata.adcc.ui.v6.resourcegroups.metrics;

import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupDao;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupStatusEntity;
import io.arenadata.adcc.metricdb.v6.ResourceGroupStatusEntityV6;
import io.arenadata.adcc.ui.common.service.StatisticCommonService;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupMetricType;

import org.springframework.stereotype.Component;

@Component
public class CpuMetricHandler extends AbstractMetricHandlerV6 {

	public CpuMetricHandler(StatisticCommonService statisticCommonService,
			ResourceGroupDao dao) {
		// Binds this handler to ResourceGroupMetricType.CPU.
		super(ResourceGroupMetricType.CPU, statisticCommonService, dao);
	}

	@Override
	protected Number getValue(ResourceGroupStatusEntity status) {
		// The cast expects the DAO to return ResourceGroupStatusEntityV6 rows; any other subtype
		// throws ClassCastException here.
		return ((ResourceGroupStatusEntityV6) status).getCpu();
	}
}
