/*
 * Read contract for chart data: every method takes a cluster id and a from..to range of longs and
 * returns a map keyed by Long. Query and transaction status counts read from a
 * CountStatisticTable. Cluster-wide CPU, virtual memory, read and write series read from a
 * ClusterStatisticTable. Each of these four has a per-host variant that also takes a host name and
 * reads from a HostStatisticTable.
 */
package io.arenadata.adcc.ui.domains.cluster.dao;

import io.arenadata.adcc.common.enums.statistic.ClusterStatisticTable;
import io.arenadata.adcc.common.enums.statistic.CountStatisticTable;
import io.arenadata.adcc.common.enums.statistic.HostStatisticTable;
import io.arenadata.adcc.ui.domains.cluster.dao.dto.statistic.QueryStatusesStatisticDaoDto;
import io.arenadata.adcc.ui.domains.cluster.dao.dto.statistic.TransactionStatusesStatisticDaoDto;

import java.util.Map;

/**
 * Chart series of one cluster for a time range from..to. The enum argument selects which stored
 * statistic table is read.
 */
public interface ClusterStatisticsDao {

	/**
	 * Each map value holds the running, queued and blocked command counts for its key.
	 */
	Map<Long, QueryStatusesStatisticDaoDto> getQueryStatusesStatistic(
			CountStatisticTable table, int clusterId, long from, long to);

	Map<Long, TransactionStatusesStatisticDaoDto> getTransactionStatusesStatistic(
			CountStatisticTable table, int clusterId, long from, long to);

	/**
	 * CPU values are Double, while the memory, read and write series at the following methods
	 * carry Long values.
	 */
	Map<Long, Double> getCpuStatistic(ClusterStatisticTable table, int clusterId, long from, long to);

	Map<Long, Long> getVmemStatistic(ClusterStatisticTable table, int clusterId, long from, long to);

	Map<Long, Long> getReadStatistic(ClusterStatisticTable table, int clusterId, long from, long to);

	Map<Long, Long> getWriteStatistic(ClusterStatisticTable table, int clusterId, long from, long to);

	/**
	 * Same series as the cluster-wide CPU method, narrowed to one host of the cluster by host
	 * name.
	 */
	Map<Long, Double> getHostCpuStatistic(HostStatisticTable table, int clusterId, String hostName,
			long from, long to);

	Map<Long, Long> getHostVmemStatistic(HostStatisticTable table, int clusterId, String hostName,
			long from, long to);

	Map<Long, Long> getHostReadStatistic(HostStatisticTable table, int clusterId, String hostName,
			long from, long to);

	Map<Long, Long> getHostWriteStatistic(HostStatisticTable table, int clusterId, String hostName,
			long from, long to);
}
