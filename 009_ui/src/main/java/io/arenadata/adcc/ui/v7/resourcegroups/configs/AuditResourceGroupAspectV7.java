/*
 * Adds auditing to ADB 7 resource group configuration updates when the config.audit.enabled
 * property is present and not false. The constructor keeps only the attribute handlers whose
 * attribute supports ADB 7 and hands them to AuditResourceGroupAspect, together with the audit
 * service, DAO and cluster service. The around advice then routes each call of
 * ResourceGroupConfigV7RestController.updateResourceGroupConfig through the base class's
 * updateResourceGroup.
 */
package io.arenadata.adcc.ui.v7.resourcegroups.configs;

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

/**
 * Audit logic for change a resource group configuration for v7
 */
@Aspect
@Component
@ConditionalOnProperty(prefix = "config.audit", name = "enabled")
public class AuditResourceGroupAspectV7 extends AuditResourceGroupAspect {

    public AuditResourceGroupAspectV7(final AuditService auditService,
                                      final AdbResourceGroupDao adbDao,
                                      final ClusterService clusterService,
                                      final Collection<ResourceGroupConfigAttributeHandler> handlers) {
        // The injected collection holds handlers for every storage version. Filtering here keeps
        // handlers for other versions out of V7 audit processing.
        super(auditService, adbDao, clusterService, handlers.stream()
                .filter(handler -> handler.getAttribute().getSupportedVersions().contains(StorageVersion.ADB_7))
                .toList());
    }

    /**
     * The pointcut matches by fully qualified class name and method name, with any arguments.
     * Renaming or moving that controller method therefore silently stops the auditing.
     */
    @Pointcut(value = "execution(* io.arenadata.adcc.ui.v7.resourcegroups.configs.ResourceGroupConfigV7RestController"
            + ".updateResourceGroupConfig(..))")
    private void updateV7() {
    }

    /**
     * Whatever updateResourceGroup returns replaces the intercepted controller method's return
     * value.
     */
    @Around("updateV7()")
    public Object update(final ProceedingJoinPoint joinPoint) {
        return updateResourceGroup(joinPoint);
    }
}
