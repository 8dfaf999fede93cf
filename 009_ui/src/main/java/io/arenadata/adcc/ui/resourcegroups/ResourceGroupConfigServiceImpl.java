/*
 * Serves resource group configuration by resolving the cluster through ClusterService and then
 * delegating to the ADB DAO. Listing first checks the requested sort column against the columns
 * allowed for the cluster's ADB storage version, then maps the UI criteria to DAO criteria. A
 * single read turns an empty DAO result into IllegalArgumentException. An update goes through the
 * handler and falls back to reading the group back.
 */
package io.arenadata.adcc.ui.resourcegroups;

import static io.arenadata.common.StorageVersion.StorageType.ADB;
import static java.lang.String.format;

import io.arenadata.adcc.adb.resourcegroups.AdbResourceGroupDao;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigSortColumnName;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;
import io.arenadata.adcc.ui.resourcegroups.configs.ResourceGroupConfigHandler;
import io.arenadata.adcc.ui.resourcegroups.dto.ResourceGroupConfigCriteriaDto;
import io.arenadata.adcc.ui.resourcegroups.dto.UpdateRequestResourceGroupDto;
import io.arenadata.common.StorageVersion;

import java.util.Collection;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
@AllArgsConstructor
public class ResourceGroupConfigServiceImpl implements ResourceGroupConfigService {

    private final AdbResourceGroupDao adbDao;
    private final ClusterService clusterService;
    private final ResourceGroupConfigHandler handler;
    private final ResourceGroupMapper resourceGroupMapper;

    @Override
    public Collection<ResourceGroupConfigDaoDto> getAll(int clusterId, ResourceGroupConfigCriteriaDto criteriaDto) {
        // The cluster's version string picks the allowed sort columns. When StorageVersion.find
        // yields nothing for it, validation is skipped and the sort column reaches the mapper
        // unchecked.
        ClusterDto cluster = clusterService.getById(clusterId);
        StorageVersion
                .find(ADB, cluster.getVersion())
                .ifPresent(version -> validateSortColumn(criteriaDto.getSortColumn(), version));
        return adbDao.getAllResourceGroupByCriteria(clusterId, resourceGroupMapper.toConfigCriteriaDaoDto(criteriaDto));
    }

    /**
     * Checks for exact membership in the version's allowed set, so a name that differs only in
     * case is rejected. The message includes the allowed set so the caller can correct the
     * request.
     */
    private void validateSortColumn(String sortColumnName, StorageVersion storageVersion) {
        Set<String> allowed = ResourceGroupConfigSortColumnName.forStorageVersion(storageVersion);
        if (!allowed.contains(sortColumnName)) {
            throw new IllegalArgumentException(String.format("The specified sort column '%s' does not exist for version '%s'. Available values: %s", sortColumnName, storageVersion, allowed));
        }
    }


    @Override
    public ResourceGroupConfigDaoDto get(int clusterId, int groupId) {
        // This runs before the DAO query so the cluster check happens first, ahead of any group
        // lookup.
        clusterService.getById(clusterId); // ensure the cluster exists
        // An empty Optional becomes IllegalArgumentException naming both ids, for example groupId
        // 7 and clusterId 3.
        return adbDao
                .getResourceGroupById(clusterId, groupId)
                .orElseThrow(() ->
                        new IllegalArgumentException(format("Resource group config with groupId - %s and clusterId - %s doesn't exist",
                                groupId,
                                clusterId)));
    }

    @Override
    public ResourceGroupConfigDaoDto update(int clusterId, int groupId, String username, UpdateRequestResourceGroupDto updateRequestResourceGroupDto) {
        // orElse evaluates its argument before choosing, so get runs on every update, even when
        // the handler returns a value. Its exception for a missing group therefore propagates
        // whatever the handler produced.
        return handler.update(clusterId, groupId, username, updateRequestResourceGroupDto).orElse(get(clusterId, groupId));
    }
}
