/*
 * Declares the time-series queries behind the cluster statistics views. Every method takes a
 * cluster id and a StatisticCriteriaDto whose time range the DTO constructor has already checked.
 * The cluster-wide methods return one DTO per metric: query statuses, transaction statuses, CPU,
 * vmem, read and write. The host methods narrow CPU, vmem, read and write to a single hostname.
 * getNodeStatistic selects plan node types through a set.
 */
package io.arenadata.adcc.ui.domains.cluster.service;

import io.arenadata.adcc.common.enums.statistic.NodeStatisticType;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.ClusterCpuStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.ClusterQueriesStatusesStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.ClusterReadStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.ClusterTransactionStatusesStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.ClusterVmemStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.ClusterWriteStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.HostCpuStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.HostReadStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.HostVmemStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.HostWriteStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.NodeTypeStatisticDto;
import io.arenadata.adcc.ui.domains.cluster.rest.dto.statistic.StatisticCriteriaDto;

import java.util.Set;

public interface StatisticsService {

    /**
     * The final on clusterId has no effect in an interface; implementations may declare the
     * parameter without it.
     */
    ClusterQueriesStatusesStatisticDto getQueryStatusStatistic(final int clusterId, StatisticCriteriaDto criteria);

    ClusterTransactionStatusesStatisticDto getTransactionStatusStatistic(int clusterId, StatisticCriteriaDto criteria);

    ClusterCpuStatisticDto getCpuStatistic(int clusterId, StatisticCriteriaDto criteria);

    ClusterVmemStatisticDto getVmemStatistic(int clusterId, StatisticCriteriaDto criteria);

    ClusterReadStatisticDto getReadStatistic(int clusterId, StatisticCriteriaDto criteria);

    ClusterWriteStatisticDto getWriteStatistic(int clusterId, StatisticCriteriaDto criteria);

    HostCpuStatisticDto getHostCpuStatistic(int clusterId, String hostname, StatisticCriteriaDto criteria);

    HostVmemStatisticDto getHostVmemStatistic(int clusterId, String hostname, StatisticCriteriaDto criteria);

    HostReadStatisticDto getHostReadStatistic(int clusterId, String hostname, StatisticCriteriaDto criteria);

    /**
     * Returns the HostWriteStatisticDto defined above, whose Long values are paired with the range
     * they cover.
     */
    HostWriteStatisticDto getHostWriteStatistic(int clusterId, String hostname, StatisticCriteriaDto criteria);

    /**
     * The set picks which NodeStatisticType values to compute.
     * NodeTypeStatisticDto.getEmptyStatistic offers a result with all three collections empty for
     * a given range.
     */
    NodeTypeStatisticDto getNodeStatistic(int clusterId, Set<NodeStatisticType> nodeStatisticTypes,
                                          StatisticCriteriaDto criteria);
}
