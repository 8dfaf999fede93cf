/*
 * Serves the time series of the cluster and host charts. Each method reads one metric table over
 * the criteria's start and end times through ClusterStatisticsDao or PlanNodeStatisticsDao. It
 * builds a StatisticRange from the same times and a step, and hands the DAO's sparse map to
 * StatisticCommonService, whose fill methods spread it over that range. The range is returned
 * beside the series so each point can be placed. Host methods first have the host name checked for
 * the cluster.
 */
package io.arenadata.adcc.ui.domains.cluster.service.impl;

import io.arenadata.adcc.common.enums.statistic.ClusterStatisticTable;
import io.arenadata.adcc.common.enums.statistic.CountStatisticTable;
import io.arenadata.adcc.common.enums.statistic.HostStatisticTable;
import io.arenadata.adcc.common.enums.statistic.NodeStatisticType;
import io.arenadata.adcc.common.enums.statistic.StatisticTable.StatisticTableType;
import io.arenadata.adcc.metricdb.plannodes.NodeStatisticTable;
import io.arenadata.adcc.metricdb.plannodes.PlanNodeStatisticsDao;
import io.arenadata.adcc.ui.common.service.StatisticCommonService;
import io.arenadata.adcc.ui.common.utils.ControllerValidationUtils;
import io.arenadata.adcc.ui.domains.cluster.dao.ClusterStatisticsDao;
import io.arenadata.adcc.ui.domains.cluster.dao.dto.statistic.QueryStatusesStatisticDaoDto;
import io.arenadata.adcc.ui.domains.cluster.dao.dto.statistic.TransactionStatusesStatisticDaoDto;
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
import io.arenadata.adcc.ui.domains.cluster.service.StatisticsService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.StatisticRange;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Reads the seconds tables of the metric database and fills each series over the requested range,
 * one point per 5-second bucket; plan-node counts come from the minutes table, one point a minute.
 */
@Service
@RequiredArgsConstructor
public class StatisticsServiceImpl implements StatisticsService {

    private final ClusterStatisticsDao clusterStatisticsDao;
    private final PlanNodeStatisticsDao planNodeStatisticsDao;
    private final StatisticCommonService statisticCommonService;
    private final ControllerValidationUtils controllerValidationUtils;

    @Override
    public ClusterQueriesStatusesStatisticDto getQueryStatusStatistic(final int clusterId, final StatisticCriteriaDto criteria) {
        // The DAO returns one row per bucket key with all three counters, so the table is read
        // once and toValues splits it into one Integer map per counter. Each map is then filled
        // over the same range, so the three series have equal length and aligned points.
        final Map<Long, QueryStatusesStatisticDaoDto> statistic = clusterStatisticsDao.getQueryStatusesStatistic(
                CountStatisticTable.SECONDS_TABLE, clusterId, criteria.getStartTime(), criteria.getEndTime());
        // Built from the criteria alone, so its order relative to the read does not matter.
        final StatisticRange range = getRange(criteria);
        return new ClusterQueriesStatusesStatisticDto(range,
                statisticCommonService.fillIntCollection(range, toValues(statistic, QueryStatusesStatisticDaoDto::getRunningCmd)),
                statisticCommonService.fillIntCollection(range, toValues(statistic, QueryStatusesStatisticDaoDto::getQueuedCmd)),
                statisticCommonService.fillIntCollection(range, toValues(statistic, QueryStatusesStatisticDaoDto::getBlockedCmd)));
    }

    @Override
    public ClusterTransactionStatusesStatisticDto getTransactionStatusStatistic(final int clusterId, final StatisticCriteriaDto criteria) {
        // Same single read as the query statuses, split here into the active and blocked
        // transaction series.
        final Map<Long, TransactionStatusesStatisticDaoDto> statistic = clusterStatisticsDao.getTransactionStatusesStatistic(
                CountStatisticTable.SECONDS_TABLE, clusterId, criteria.getStartTime(), criteria.getEndTime());
        final StatisticRange range = getRange(criteria);
        return new ClusterTransactionStatusesStatisticDto(range,
                statisticCommonService.fillIntCollection(range, toValues(statistic, TransactionStatusesStatisticDaoDto::getActiveTxn)),
                statisticCommonService.fillIntCollection(range, toValues(statistic, TransactionStatusesStatisticDaoDto::getBlockedTxt)));
    }

    @Override
    public ClusterCpuStatisticDto getCpuStatistic(final int clusterId, final StatisticCriteriaDto criteria) {
        // Cluster-wide metrics need no projection, because the DAO's map already holds one value
        // per bucket. CPU goes through the double filler, while vmem, read and write use the long
        // one.
        final StatisticRange range = getRange(criteria);
        return new ClusterCpuStatisticDto(range, statisticCommonService.fillDoubleCollection(range,
                clusterStatisticsDao.getCpuStatistic(ClusterStatisticTable.SECONDS_TABLE, clusterId,
                        criteria.getStartTime(), criteria.getEndTime())));
    }

    @Override
    public ClusterVmemStatisticDto getVmemStatistic(final int clusterId, final StatisticCriteriaDto criteria) {
        final StatisticRange range = getRange(criteria);
        return new ClusterVmemStatisticDto(range, statisticCommonService.fillLongCollection(range,
                clusterStatisticsDao.getVmemStatistic(ClusterStatisticTable.SECONDS_TABLE, clusterId,
                        criteria.getStartTime(), criteria.getEndTime())));
    }

    @Override
    public ClusterReadStatisticDto getReadStatistic(final int clusterId, final StatisticCriteriaDto criteria) {
        final StatisticRange range = getRange(criteria);
        // Read and write follow the vmem pattern with their own DAO methods and the same seconds
        // table.
        return new ClusterReadStatisticDto(range, statisticCommonService.fillLongCollection(range,
                clusterStatisticsDao.getReadStatistic(ClusterStatisticTable.SECONDS_TABLE, clusterId,
                        criteria.getStartTime(), criteria.getEndTime())));
    }

    @Override
    public ClusterWriteStatisticDto getWriteStatistic(final int clusterId, final StatisticCriteriaDto criteria) {
        final StatisticRange range = getRange(criteria);
        return new ClusterWriteStatisticDto(range, statisticCommonService.fillLongCollection(range,
                clusterStatisticsDao.getWriteStatistic(ClusterStatisticTable.SECONDS_TABLE, clusterId,
                        criteria.getStartTime(), criteria.getEndTime())));
    }

    @Override
    public HostCpuStatisticDto getHostCpuStatistic(final int clusterId, final String hostname, final StatisticCriteriaDto criteria) {
        // Checked before the range is built or the table read, so an unknown host for this cluster
        // fails without a query; the other host methods follow the same order.
        controllerValidationUtils.validateHostName(clusterId, hostname);
        final StatisticRange range = getRange(criteria);
        // Host CPU reads HostStatisticTable rather than ClusterStatisticTable, with the host name
        // added to the filter.
        return new HostCpuStatisticDto(range, statisticCommonService.fillDoubleCollection(range,
                clusterStatisticsDao.getHostCpuStatistic(HostStatisticTable.SECONDS_TABLE, clusterId, hostname,
                        criteria.getStartTime(), criteria.getEndTime())));
    }

    @Override
    public HostVmemStatisticDto getHostVmemStatistic(final int clusterId, final String hostname, final StatisticCriteriaDto criteria) {
        controllerValidationUtils.validateHostName(clusterId, hostname);
        final StatisticRange range = getRange(criteria);
        return new HostVmemStatisticDto(range, statisticCommonService.fillLongCollection(range,
                clusterStatisticsDao.getHostVmemStatistic(HostStatisticTable.SECONDS_TABLE, clusterId, hostname,
                        criteria.getStartTime(), criteria.getEndTime())));
    }

    @Override
    public HostReadStatisticDto getHostReadStatistic(final int clusterId, final String hostname, final StatisticCriteriaDto criteria) {
        controllerValidationUtils.validateHostName(clusterId, hostname);
        final StatisticRange range = getRange(criteria);
        return new HostReadStatisticDto(range, statisticCommonService.fillLongCollection(range,
                clusterStatisticsDao.getHostReadStatistic(HostStatisticTable.SECONDS_TABLE, clusterId, hostname,
                        criteria.getStartTime(), criteria.getEndTime())));
    }

    @Override
    public HostWriteStatisticDto getHostWriteStatistic(final int clusterId, final String hostname, final StatisticCriteriaDto criteria) {
        controllerValidationUtils.validateHostName(clusterId, hostname);
        final StatisticRange range = getRange(criteria);
        return new HostWriteStatisticDto(range, statisticCommonService.fillLongCollection(range,
                clusterStatisticsDao.getHostWriteStatistic(HostStatisticTable.SECONDS_TABLE, clusterId, hostname,
                        criteria.getStartTime(), criteria.getEndTime())));
    }

    /**
     * There is no seconds table of plan nodes: the table for SECONDS is the minutes table, and the
     * range takes that table's step. A type not asked for gets an empty series.
     */
    @Override
    public NodeTypeStatisticDto getNodeStatistic(final int clusterId, final Set<NodeStatisticType> nodeStatisticTypes,
                                                 final StatisticCriteriaDto criteria) {
        // getRange is not used here, because its step would not match the rows this table holds;
        // the range must be built from the same table that is queried.
        final NodeStatisticTable table = NodeStatisticTable.getTable(StatisticTableType.SECONDS);
        final StatisticRange range = new StatisticRange(criteria.getStartTime(), criteria.getEndTime(),
                table.getStepSizeInSeconds());
        // An empty type set returns before the DAO is called, so no query is made;
        // getEmptyStatistic still carries the range.
        if (nodeStatisticTypes.isEmpty()) {
            return NodeTypeStatisticDto.getEmptyStatistic(range);
        }
        // The DAO gets the requested types and returns one bucket-to-count map per type; a type
        // with no rows may be absent from the outer map.
        final Map<NodeStatisticType, Map<Long, Integer>> statistic = planNodeStatisticsDao.get(table, clusterId,
                criteria.getStartTime(), criteria.getEndTime(), nodeStatisticTypes);
        // A requested type with no rows still goes through fillIntCollection with an empty map, so
        // it spans the range, while an unrequested type gets List.of(). Example: with types
        // {BROADCAST_MOTION}, the first series is filled and the REDISTRIBUTE_MOTION and
        // DYNSEQ_SCAN series are empty lists.
        final Function<NodeStatisticType, Collection<Integer>> series = type -> nodeStatisticTypes.contains(type)
                ? statisticCommonService.fillIntCollection(range, statistic.getOrDefault(type, Map.of()))
                : List.of();
        // The argument order BROADCAST_MOTION, REDISTRIBUTE_MOTION, DYNSEQ_SCAN must follow the
        // NodeTypeStatisticDto constructor.
        return new NodeTypeStatisticDto(range, series.apply(NodeStatisticType.BROADCAST_MOTION),
                series.apply(NodeStatisticType.REDISTRIBUTE_MOTION), series.apply(NodeStatisticType.DYNSEQ_SCAN));
    }

    /**
     * Shared by every method that reads a seconds table. The step comes from
     * StatisticTableType.SECONDS, matching the tables those methods query, and start and end are
     * the same times passed to the DAO.
     */
    private static StatisticRange getRange(final StatisticCriteriaDto criteria) {
        return new StatisticRange(criteria.getStartTime(), criteria.getEndTime(),
                StatisticTableType.SECONDS.getStepSizeInSeconds());
    }

    /**
     * Projects each row to one counter while keeping its key. Example: {t1 → (running 2, queued 0,
     * blocked 1)} with getRunningCmd gives {t1 → 2}. Keys are unique in the source map, so toMap
     * meets no duplicates, but the getter must not return null, since Collectors.toMap rejects
     * null values.
     */
    private static <V> Map<Long, Integer> toValues(final Map<Long, V> statistic, final Function<V, Integer> value) {
        return statistic.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> value.apply(entry.getValue())));
    }
}
