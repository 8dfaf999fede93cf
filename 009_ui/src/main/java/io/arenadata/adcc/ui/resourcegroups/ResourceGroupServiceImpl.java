package io.arenadata.adcc.ui.resourcegroups;

import io.arenadata.adcc.adb.resourcegroups.AdbResourceGroupDao;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupQueueingCommandDaoDto;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupDao;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerHostEntity;
import io.arenadata.adcc.metricdb.resourcegroups.ResourceGroupPerSegmentEntity;
import io.arenadata.adcc.ui.resourcegroups.commands.ResourceGroupQueueingCommandsCriteriaDto;

import java.util.Collection;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Usage comes from the metric database through the DAO of the cluster's version; the queue is read
 * from the cluster itself.
 */
@Service
@RequiredArgsConstructor
public class ResourceGroupServiceImpl implements ResourceGroupService {

    private final ResourceGroupDao resourceGroupDao;
    private final AdbResourceGroupDao adbResourceGroupDao;
    private final ResourceGroupMapper resourceGroupMapper;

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
        return adbResourceGroupDao.getQueueingCommandsByResourceGroupId(clusterId, groupId,
                resourceGroupMapper.toCriteriaDaoDto(criteria));
    }
}
