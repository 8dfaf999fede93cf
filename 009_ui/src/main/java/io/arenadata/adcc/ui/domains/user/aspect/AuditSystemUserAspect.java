/*
 * Audits each call that registers a system user for a cluster. The existing entry for the username
 * and cluster is looked up through SystemUserDao before the call is handed to the inherited
 * execute. Whether that entry exists decides what the callback audits. If it exists, an update is
 * audited, carrying the old entity and the new passwords in an UpdateSystemUserDto. Otherwise a
 * creation of the name and cluster is audited.
 */
package io.arenadata.adcc.ui.domains.user.aspect;

import io.arenadata.adcc.ui.common.aspect.AuditAbstractAspect;
import io.arenadata.adcc.ui.domains.audit.service.AuditSystemUserService;
import io.arenadata.adcc.ui.domains.audit.service.dto.UpdateSystemUserDto;
import io.arenadata.adcc.ui.domains.user.dao.SystemUserDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.SystemUserEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.SystemUserPasswordDto;

import java.util.Optional;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Audits the registration of system users through SystemUserRestController: a new user is audited
 * as created, a known one as updated. The route is open to callers that are not logged in; their
 * operation is audited under the system user's name.
 */
@Aspect
public class AuditSystemUserAspect extends AuditAbstractAspect {
    private final AuditSystemUserService auditSystemUserService;
    private final SystemUserDao systemUserDao;

    /**
     * Arguments: acting user, cluster name, system username, passwords.
     */
    @Around("execution(* io.arenadata.adcc.ui.domains.user.rest.controller.SystemUserRestController.registerSystemUser(..))")
    public Object register(final ProceedingJoinPoint joinPoint) {
        final String clusterName = (String) joinPoint.getArgs()[1];
        final String username = (String) joinPoint.getArgs()[2];
        // The password DTO only goes into the update record; a creation is audited with the
        // cluster name and username alone.
        final SystemUserPasswordDto passwordDto = (SystemUserPasswordDto) joinPoint.getArgs()[3];
        // Read before execute runs the registration, because after a successful registration the
        // entry would exist either way and every call would look like an update. The DAO takes the
        // username first and then the cluster name.
        final Optional<SystemUserEntity> before = systemUserDao.get(username, clusterName);
        return execute(joinPoint,
                Optional.ofNullable(joinPoint.getArgs()[0])
                        .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                        .orElse(username),
                (info, result) -> before.ifPresentOrElse(
                        entity -> auditSystemUserService.update(info,
                                new UpdateSystemUserDto(clusterName, username, entity, passwordDto)),
                        () -> auditSystemUserService.create(info, clusterName, username)));
    }

    public AuditSystemUserAspect(final AuditSystemUserService auditSystemUserService, final SystemUserDao systemUserDao) {
        this.auditSystemUserService = auditSystemUserService;
        this.systemUserDao = systemUserDao;
    }
}
