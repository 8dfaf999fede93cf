/*
 * Wraps the update endpoint of ResourceGroupConfigV6RestController in around-advice whose body is
 * the inherited updateResourceGroup. The advice only gets the attribute handlers that declare
 * ADB_6 support. Spring creates the bean only when config.audit.enabled is set to a value other
 * than false, so with auditing off the controller method runs without this advice.
 */
package io.arenadata.adcc.ui.v6.resourcegroups.configs;

import io.arenadata.adcc.adb.resourcegroups.AdbResourceGroupDao;
import io.arenadata.adcc.ui.domains.audit.service.impl.AuditService;
import io.arenadata.adcc.ui.domains.cluster.service.ClusterService;
import io.arenadata.adcc.ui.resourcegroups.configs.AuditResourceGroupAspect;
import io.arenadata.adcc.ui.resourcegroups.configs.ResourceGroupConfigAttributeHandler;
import io.arenadata.common.StorageVersion;

import java.util.Collection;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Aspect
@Component
@ConditionalOnProperty(prefix = "config.audit", name = "enabled")
public class AuditResourceGroupAspectV6 extends AuditResourceGroupAspect {

    public AuditResourceGroupAspectV6(AuditService auditService,
                                      AdbResourceGroupDao adbDao,
                                      ClusterService clusterService,
                                      Collection<ResourceGroupConfigAttributeHandler> handlers) {
        // The filter is the same predicate ResourceGroupConfigV6Handler uses, so the aspect and
        // the handler see the same ADB_6 attribute set.
        super(auditService, adbDao, clusterService, handlers.stream().filter(handler -> handler.getAttribute().getSupportedVersions().contains(StorageVersion.ADB_6)).toList());
    }

    @Pointcut("execution(* io.arenadata.adcc.ui.v6.resourcegroups.configs.ResourceGroupConfigV6RestController.updateResourceGroupConfig(..))")
    private void updateV6() {
    }

    /**
     * Only updateResourceGroupConfig is matched; the two GET endpoints run without this advice.
     */
    @Around("updateV6()")
    public Object update(final ProceedingJoinPoint joinPoint) {
        return updateResourceGroup(joinPoint);
    }

}
