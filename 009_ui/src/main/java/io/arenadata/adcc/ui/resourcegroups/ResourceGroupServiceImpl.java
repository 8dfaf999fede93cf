/*
 * Serves the resource-group views by sending each read to one store and reshaping the result.
 * Host, segment and queue reads are passed straight through, with the queue criteria first
 * converted by the mapper. Counters and metrics share one range built from the request's date
 * range through getRange. Commands first resolve the group's name from its latest status and then
 * query stored queries with a predicate built from that name. All fields are final injected
 * collaborators and the class keeps no mutable state, so the methods can be called in any order.
 */
package io.arenadata.adcc.ui.resourcegroups;

import io.arenadata.adcc.adb.resourcegroups.AdbResourceGroupDao;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandDaoDto;
import io.arenadata.adcc.common.enums.statistic.StatisticTable.StatisticTableType;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupCriteriaDto;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupDao;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerHostEntity;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerSegmentEntity;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupStatusEntity;
import io.arenadata.adcc.ui.common.exception.ResourceNotFoundException;
import io.arenadata.adcc.ui.common.factory.CriteriaPredicateFactory;
import io.arenadata.adcc.ui.common.service.StatisticCommonService;
import io.arenadata.adcc.ui.common.utils.Utils;
import io.arenadata.adcc.ui.domains.cluster.service.dto.StatisticRange;
import io.arenadata.adcc.ui.domains.query.dao.entity.QueryEntity;
import io.arenadata.adcc.ui.domains.resourcegroup.dao.ResourceGroupRepository;
import io.arenadata.adcc.ui.domains.resourcegroup.factory.dto.ResourceGroupWrapper;
import io.arenadata.adcc.ui.resourcegroups.commands.ResourceGroupCommandUIDto;
import io.arenadata.adcc.ui.resourcegroups.commands.ResourceGroupCommandsCriteriaDto;
import io.arenadata.adcc.ui.resourcegroups.commands.ResourceGroupQueueingCommandsCriteriaDto;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupCounters;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupCountersDto;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupMetricHandlerProvider;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupMetricType;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupMetrics;
import io.arenadata.adcc.ui.resourcegroups.metrics.ResourceGroupMetricsCriteriaDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Usage, counters and history come from the metric database through the DAO of the cluster's
 * version; the queue is read from the cluster itself, the commands from the queries the collector
 * stored. Series have one point per 5-second bucket of the range.
 */
@Service
@RequiredArgsConstructor
public class ResourceGroupServiceImpl implements ResourceGroupService {

    /**
     * Metric-database reads: the latest host, segment and group statuses, the latest status of one
     * group, and the status history over a range.
     */
    private final ResourceGroupDao resourceGroupDao;
    /**
     * Used only by getQueueingCommands, and it receives the criteria after resourceGroupMapper has
     * converted them to the DAO's own type.
     */
    private final AdbResourceGroupDao adbResourceGroupDao;
    /**
     * Converts queue criteria for the cluster DAO and turns stored query rows into command rows
     * for the UI.
     */
    private final ResourceGroupMapper resourceGroupMapper;
    /**
     * Builds each counter series from a StatisticRange and a map keyed by epoch second; int
     * counters go through fillIntCollection and long ones through fillLongCollection.
     */
    private final StatisticCommonService statisticCommonService;
    /**
     * Looks up the handler for a cluster and metric type; an empty result is how getMetrics learns
     * that the version has no such metric.
     */
    private final ResourceGroupMetricHandlerProvider metricHandlerProvider;
    private final ResourceGroupRepository resourceGroupRepository;
    /**
     * Builds the filter on stored queries from the group name, the cluster id and the criteria,
     * all wrapped together in ResourceGroupWrapper.
     */
    private final CriteriaPredicateFactory<ResourceGroupWrapper<ResourceGroupCommandsCriteriaDto>, QueryEntity> commandsPredicateFactory;

    @Override
    public Collection<ResourceGroupPerHostEntity> getHostsUsage(final int clusterId, final int groupId) {
        return resourceGroupDao.getLatestHostStatuses(clusterId, groupId);
    }

    @Override
    public Collection<ResourceGroupPerSegmentEntity> getSegmentsUsage(final int clusterId, final int groupId) {
        return resourceGroupDao.getLatestSegmentStatuses(clusterId, groupId);
    }

    @Override
    public Collection<ResourceGroupQueueingCommandDaoDto> getQueueingCommands(final int clusterId, final int groupId,
                                                                              final ResourceGroupQueueingCommandsCriteriaDto criteria) {
        // The cluster DAO takes its own criteria type, so the UI criteria are converted before the
        // call.
        return adbResourceGroupDao.getQueueingCommandsByResourceGroupId(clusterId, groupId,
                resourceGroupMapper.toCriteriaDaoDto(criteria));
    }

    /**
     * Every status read shares the cluster's newest datetime, which is the last update time (none
     * when no group is found).
     */
    @Override
    public ClusterResourceGroupsUiDto getResourceGroups(final int clusterId, final ResourceGroupCriteriaDto criteria) {
        // The statuses are read once and streamed twice, so the group list and the update time
        // come from the same result.
        final Collection<ResourceGroupStatusEntity> statuses = resourceGroupDao.getLatestStatuses(clusterId, criteria);
        // Since all statuses share one datetime, findFirst is enough for the update time, which is
        // converted to a long while each group keeps its Timestamp.
        return new ClusterResourceGroupsUiDto(
                statuses.stream()
                        .map(status -> new MonitorResourceGroupDto(status.getGroupId(), status.getGroupName(),
                                status.getNumRunning(), status.getNumQueueing(), status.getNumQueued(),
                                status.getNumExecuted(), status.getTotalQueueDuration(), status.toDatetimeTimestamp()))
                        .toList(),
                statuses.stream().findFirst().map(status -> Utils.getTimestampToLong(status.toDatetimeTimestamp())).orElse(null));
    }

    @Override
    public ResourceGroupCountersDto getCounters(final int clusterId, final ResourceGroupMetricsCriteriaDto criteria) {
        // One range serves both the query bounds and every filled series, so the rows read and the
        // buckets filled always match.
        final StatisticRange range = getRange(criteria);
        // Rows are grouped by group id and each counter is then keyed by epoch second. For
        // example, rows for groups 1, 2, 1 give two ResourceGroupCounters, with group 1 holding
        // two rows. A requested group with no rows in the range gets no entry at all, and
        // groupingBy's map does not keep the order of criteria.getGroupIds().
        return new ResourceGroupCountersDto(range, resourceGroupDao.getStatuses(clusterId, criteria.getGroupIds(),
                        range.getStartTime(), range.getEndTime()).stream()
                .collect(Collectors.groupingBy(ResourceGroupStatusEntity::getGroupId))
                .entrySet().stream()
                .map(group -> new ResourceGroupCounters(group.getKey(),
                        statisticCommonService.fillIntCollection(range, byTime(group.getValue(), ResourceGroupStatusEntity::getNumRunning)),
                        statisticCommonService.fillIntCollection(range, byTime(group.getValue(), ResourceGroupStatusEntity::getNumQueueing)),
                        statisticCommonService.fillLongCollection(range, byTime(group.getValue(), ResourceGroupStatusEntity::getNumQueued)),
                        statisticCommonService.fillLongCollection(range, byTime(group.getValue(), ResourceGroupStatusEntity::getNumExecuted))))
                .toList());
    }

    @Override
    public Collection<ResourceGroupMetrics> getMetrics(final int clusterId, final ResourceGroupMetricType metricType,
                                                       final ResourceGroupMetricsCriteriaDto criteria) {
        // The range is built only when a handler exists. An unsupported metric yields an immutable
        // empty list rather than an error.
        return metricHandlerProvider.getHandler(clusterId, metricType)
                .map(handler -> handler.getMetrics(clusterId, criteria.getGroupIds(), getRange(criteria)))
                .orElseGet(List::of);
    }

    /**
     * The commands are stored under the group's name, taken from the group's latest status.
     */
    @Override
    public Collection<ResourceGroupCommandUIDto> getCommands(final int clusterId, final int groupId,
                                                             final ResourceGroupCommandsCriteriaDto criteria) {
        // When the metric database holds no latest status for the group, this throws
        // ResourceNotFoundException; for groupId 7 the message is "Resource group 7 not found". An
        // id with no stored statistics is therefore treated as a missing group, even before the
        // repository is queried.
        final String groupName = resourceGroupDao.getLatestStatus(clusterId, groupId)
                .map(ResourceGroupStatusEntity::getGroupName)
                .orElseThrow(() -> new ResourceNotFoundException(String.format("Resource group %d not found", groupId)));
        // The criteria go to the repository directly and also, wrapped with the name and cluster
        // id, to the predicate factory that builds the filter. Each stored query is then mapped to
        // a UI row.
        return resourceGroupRepository.getResourceGroupCommands(criteria,
                        commandsPredicateFactory.create(new ResourceGroupWrapper<>(groupName, clusterId, criteria)))
                .stream()
                .map(resourceGroupMapper::toResourceGroupCommandsUIDto)
                .toList();
    }

    /**
     * The step is always the SECONDS table's step size, so every range uses the same bucket width
     * whatever the length of the date range.
     */
    private static StatisticRange getRange(final ResourceGroupMetricsCriteriaDto criteria) {
        return new StatisticRange(criteria.getDateRange().getFrom(), criteria.getDateRange().getTo(),
                StatisticTableType.SECONDS.getStepSizeInSeconds());
    }

    /**
     * A later row of the same second wins, as in the metric handlers.
     */
    private static <T extends Number> Map<Long, T> byTime(final Collection<ResourceGroupStatusEntity> statuses,
                                                          final Function<ResourceGroupStatusEntity, T> value) {
        // Without the merge function, toMap would throw IllegalStateException when two rows share
        // an epoch second. toMap also throws on a null counter value, so every status row must
        // carry all four counters.
        return statuses.stream().collect(Collectors.toMap(ResourceGroupStatusEntity::toDatetimeInEpochSeconds, value,
                (earlier, later) -> later));
    }
}
