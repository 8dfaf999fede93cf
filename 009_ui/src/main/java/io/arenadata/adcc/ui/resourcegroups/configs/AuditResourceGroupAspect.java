/*
 * Audits resource group updates. updateResourceGroup takes the cluster and group ids, the logged
 * user and the update request from the advised method's arguments, reads the group's stored
 * config, and passes a callback to the inherited execute. The callback runs each registered
 * attribute handler against the stored config and the request, then writes one audit record with
 * the cluster entry and every changed attribute.
 */
package io.arenadata.adcc.ui.resourcegroups.configs;

import io.arenadata.adcc.adb.resourcegroups.AdbResourceGroupDao;
import io.arenadata.adcc.adb.resourcegroups.ResourceGroupConfigDaoDto;
import io.arenadata.adcc.common.enums.audit.operation.AuditObjectOperation;
import io.arenadata.adcc.common.enums.audit.operation.AuditOperationFields;
import io.arenadata.adcc.ui.common.aspect.AuditAbstractAspect;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditDiffDto;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditInfoDto;
import io.arenadata.adcc.ui.domains.audit.service.impl.AuditService;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDto;
import io.arenadata.adcc.ui.resourcegroups.dto.UpdateRequestResourceGroupDto;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.security.core.userdetails.UserDetails;

@AllArgsConstructor
public class AuditResourceGroupAspect extends AuditAbstractAspect {

    private final AuditService auditService;
    private final AdbResourceGroupDao adbDao;
    private final ClusterService clusterService;
    private final Collection<ResourceGroupConfigAttributeHandler> handlers;

    protected Object updateResourceGroup(final ProceedingJoinPoint joinPoint) {
        // Relies on the advised method's argument order: 0 is the logged user, 1 the cluster id, 2
        // the group id and 3 the update request; any other order fails these casts.
        int clusterId = (Integer) joinPoint.getArgs()[1];
        int groupId = (Integer) joinPoint.getArgs()[2];
        ClusterDto cluster = clusterService.getById(clusterId);
        // The group is read before execute is called, so the handlers compare the request with the
        // config as stored at that moment; an absent group means no audit is written.
        var entity = adbDao.getResourceGroupById(clusterId, groupId);

        return execute(
            joinPoint,
            Optional.ofNullable(joinPoint.getArgs()[0])
                .map(loggedUser -> ((UserDetails) loggedUser).getUsername()).orElse(""),
            (info, result) -> entity.ifPresent(val -> auditChanges(cluster.getName(), info, val, (UpdateRequestResourceGroupDto) joinPoint.getArgs()[3]))
        );
    }

    /**
     * Save audit changes of resource group in format:
     * {
     *  'CLUSTER': 'clusterName',
     *  ...
     *  'RESOURCE_GROUP_CONCURRENCY': 'oldValue -> newValue'
     * }
     * Nothing is saved if no attribute has changed.
     *
     * @param auditInfoDto base audit, common for all configs
     * @param entity       current resource group config
     */
    private void auditChanges(String clusterName, AuditInfoDto auditInfoDto, ResourceGroupConfigDaoDto entity, UpdateRequestResourceGroupDto resourceGroupConfigDto) {
        var diffs = Stream.concat(
            Stream.of(new AuditDiffDto(AuditOperationFields.CLUSTER, clusterName, clusterName)),
            handlers.stream()
                .map(handler -> handler.generateAuditDiff(clusterName, entity, resourceGroupConfigDto))
                .flatMap(Optional::stream)
        ).toList();

        // Size one means only the cluster entry is present, so no handler reported a change.
        if (diffs.size() == 1) {
            return;
        }

        auditService.create(
            auditInfoDto,
            entity.getGroupName(),
            AuditObjectOperation.RESOURCE_GROUP_UPDATE,
            diffs
        );
    }
}
