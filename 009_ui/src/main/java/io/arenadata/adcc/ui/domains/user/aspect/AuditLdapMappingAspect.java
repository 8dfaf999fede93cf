/*
 * Wraps the AdminService methods that create, change, delete and resynchronize LDAP group
 * mappings, and passes each one to the inherited execute with the acting user's name and an audit
 * callback. Update and delete look up the mapping by the UUID in argument 1 before the call runs,
 * so the callback can give AuditLdapMappingService the old entity together with the request.
 * Create needs no lookup, and actualize takes its audit data from the call's own result.
 */
package io.arenadata.adcc.ui.domains.user.aspect;

import io.arenadata.adcc.ui.common.aspect.AuditAbstractAspect;
import io.arenadata.adcc.ui.domains.audit.service.AuditLdapMappingService;
import io.arenadata.adcc.ui.domains.audit.service.dto.AuditLdapMappingDto;
import io.arenadata.adcc.ui.domains.user.dao.AdminDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.LdapGroupEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.CreateLdapGroupMapUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.ldap.UpdateLdapGroupMapUIDto;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Audits the LDAP group to role mappings changed through AdminService. Argument 0 is the acting
 * user. A mapping is read before it is changed or deleted; an unknown one is not audited.
 */
@Aspect
public class AuditLdapMappingAspect extends AuditAbstractAspect {
    private final AuditLdapMappingService auditLdapMappingService;
    private final AdminDao adminDao;

    @Around("execution(* io.arenadata.adcc.ui.domains.user.service.AdminService.createLdapGroupMap(..))")
    public Object create(final ProceedingJoinPoint joinPoint) {
        // Nothing is read beforehand, since the mapping does not exist yet; the request DTO itself
        // is what gets audited.
        final CreateLdapGroupMapUIDto dto = (CreateLdapGroupMapUIDto) joinPoint.getArgs()[1];
        return execute(joinPoint, getUsername(joinPoint),
                (info, result) -> auditLdapMappingService.create(info, dto));
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.user.service.AdminService.updateLdapGroupMap(..))")
    public Object update(final ProceedingJoinPoint joinPoint) {
        // Looked up here, before execute runs the call, so the audit describes the mapping as it
        // was before the change.
        final Optional<LdapGroupEntity> before = adminDao.getLdapGroup((UUID) joinPoint.getArgs()[1]);
        final UpdateLdapGroupMapUIDto dto = (UpdateLdapGroupMapUIDto) joinPoint.getArgs()[2];
        return execute(joinPoint, getUsername(joinPoint),
                (info, result) -> before.ifPresent(entity -> auditLdapMappingService.update(info, entity, dto)));
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.user.service.AdminService.deleteLdapGroupMap(..))")
    public Object delete(final ProceedingJoinPoint joinPoint) {
        // The same early lookup as for update; a missing group gives an empty Optional and no
        // delete record.
        final Optional<LdapGroupEntity> before = adminDao.getLdapGroup((UUID) joinPoint.getArgs()[1]);
        return execute(joinPoint, getUsername(joinPoint),
                (info, result) -> before.ifPresent(entity -> auditLdapMappingService.delete(info, entity)));
    }

    /**
     * The changes the call returns are audited one by one; a failed call gets a single record.
     */
    @SuppressWarnings("unchecked")
    @Around("execution(* io.arenadata.adcc.ui.domains.user.service.AdminService.actualizeLdapGroups(..))")
    public Object actualize(final ProceedingJoinPoint joinPoint) {
        // The result is an Optional, and an empty one becomes an empty list, so the service's
        // actualize never receives null. The cast is unchecked and relies on the advised method
        // returning a collection of AuditLdapMappingDto.
        return execute(joinPoint, getUsername(joinPoint),
                (info, result) -> auditLdapMappingService.actualize(info,
                        result.map(changes -> (Collection<AuditLdapMappingDto>) changes).orElse(List.of())));
    }

    /**
     * A missing acting user gives an empty name.
     */
    private static String getUsername(final ProceedingJoinPoint joinPoint) {
        return Optional.ofNullable(joinPoint.getArgs()[0])
                .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                .orElse("");
    }

    public AuditLdapMappingAspect(final AuditLdapMappingService auditLdapMappingService, final AdminDao adminDao) {
        this.auditLdapMappingService = auditLdapMappingService;
        this.adminDao = adminDao;
    }
}
