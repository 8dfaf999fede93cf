package io.arenadata.adcc.ui.domains.cluster.dao;

import io.arenadata.adcc.common.enums.statistic.ClusterStatisticTable;
import io.arenadata.adcc.common.enums.statistic.CountStatisticTable;
import io.arenadata.adcc.common.enums.statistic.HostStatisticTable;
import io.arenadata.adcc.ui.domains.cluster.dao.dto.statistic.QueryStatusesStatisticDaoDto;
import io.arenadata.adcc.ui.domains.cluster.dao.dto.statistic.TransactionStatusesStatisticDaoDto;

import java.util.Map;

/**
 * Chart series for a time range from..to, bucketed by queryStep. The enum argument selects which
 * stored statistic table is read.
 */
public interface ClusterStatisticsDao {

	Map<Long, QueryStatusesStatisticDaoDto> getQueryStatusesStatistic(
			CountStatisticTable pastRangeValueMode, int queryStep, long from, long to);

	Map<Long, TransactionStatusesStatisticDaoDto> getTransactionStatusesStatistic(
			CountStatisticTable pastRangeValueMode, int queryStep, long from, long to);

	Map<Long, Double> getCpuStatistic(ClusterStatisticTable statisticTable, int queryStep, long from, long to);

	Map<Long, Long> getVmemStatistic(ClusterStatisticTable statisticTable, int queryStep, long from, long to);

	Map<Long, Long> getReadStatistic(ClusterStatisticTable statisticTable, int queryStep, long from, long to);

	Map<Long, Long> getWriteStatistic(ClusterStatisticTable statisticTable, int queryStep, long from, long to);

	/**
	 * Host variants return the same series restricted to the host named by hostName.
	 */
	Map<Long, Double> getHostCpuStatistic(HostStatisticTable statisticTable, int queryStep, String hostName,
			long from, long to);

	Map<Long, Long> getHostVmemStatistic(HostStatisticTable statisticTable, int queryStep, String hostName,
			long from, long to);

	Map<Long, Long> getHostReadStatistic(HostStatisticTable statisticTable, int queryStep, String hostName,
			long from, long to);

	Map<Long, Long> getHostWriteStatistic(HostStatisticTable statisticTable, int queryStep, String hostName,
			long from, long to);
}
