/*
 * Around advice on the app-config group update endpoint that records an audit entry for the
 * change. It loads the group's config entries before handing control to the inherited execute
 * helper, passing the caller's username and a callback that gives AuditAppConfigService the new
 * values map and those entries.
 */
package io.arenadata.adcc.ui.domains.appconfig.aspect;

import io.arenadata.adcc.common.enums.appconfig.AppConfigGroupName;
import io.arenadata.adcc.common.enums.appconfig.AppConfigParamName;
import io.arenadata.adcc.ui.common.aspect.AuditAbstractAspect;
import io.arenadata.adcc.ui.domains.appconfig.dao.AppConfigDao;
import io.arenadata.adcc.ui.domains.appconfig.dao.entity.AppConfigEntity;
import io.arenadata.adcc.ui.domains.appconfig.service.AuditAppConfigService;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.security.core.userdetails.UserDetails;

@Aspect
public class AuditAppConfigAspect extends AuditAbstractAspect {
    private final AuditAppConfigService auditAppConfigService;

    private final AppConfigDao appConfigDao;

    @Around("execution(* io.arenadata.adcc.ui.domains.appconfig.rest.controller.AppConfigGroupRestController.update(..))")
    public Object update(final ProceedingJoinPoint joinPoint) {
        Object[] args = joinPoint.getArgs();
        // Argument 1 is the group name and must be non-null; its entries are read before execute
        // is called.
        Collection<AppConfigEntity> entities = appConfigDao.getByGroup(AppConfigGroupName.fromValue(args[1].toString()));
        return execute(joinPoint,
            Optional.ofNullable(args[0]).map(loggedUser -> ((UserDetails) loggedUser).getUsername()).orElse(""),
            (info, result) -> auditAppConfigService.update(info, (Map<AppConfigParamName, String>) args[2], entities));
    }

    public AuditAppConfigAspect(final AuditAppConfigService auditAppConfigService,
                                final AppConfigDao appConfigDao) {
        this.auditAppConfigService = auditAppConfigService;
        this.appConfigDao = appConfigDao;
    }
}
