/*
 * Intercepts AdminService's user operations and passes each one to the inherited execute, together
 * with the acting user's name and an audit callback for AuditUserService. Update, block, unblock
 * and delete read the target user through UserDao before the call, so the callback works on the
 * prior entity. Block and unblock share one helper and differ only in the status they report.
 */
package io.arenadata.adcc.ui.domains.user.aspect;

import io.arenadata.adcc.common.enums.dao.UserStatus;
import io.arenadata.adcc.ui.common.aspect.AuditAbstractAspect;
import io.arenadata.adcc.ui.domains.audit.service.AuditUserService;
import io.arenadata.adcc.ui.domains.user.dao.UserDao;
import io.arenadata.adcc.ui.domains.user.dao.entity.UserEntity;
import io.arenadata.adcc.ui.domains.user.rest.dto.CreateRequestUserDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.UpdateRequestUserDto;

import java.util.Optional;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Audits the user changes made through AdminService. Argument 0 is the acting user, argument 1 the
 * request or the target username. The target user is read before the call, so the audit can show
 * the state before the change; an unknown user is not audited.
 */
@Aspect
public class AuditUserAspect extends AuditAbstractAspect {
    private final AuditUserService auditUserService;
    private final UserDao userDao;

    @Around("execution(* io.arenadata.adcc.ui.domains.user.service.AdminService.createUser(..))")
    public Object create(final ProceedingJoinPoint joinPoint) {
        // Only the request is audited. No entity is read, because the user is created by this very
        // call.
        final CreateRequestUserDto dto = (CreateRequestUserDto) joinPoint.getArgs()[1];
        return execute(joinPoint, getUsername(joinPoint),
                (info, result) -> auditUserService.create(info, dto));
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.user.service.AdminService.updateUser(..))")
    public Object update(final ProceedingJoinPoint joinPoint) {
        // Here argument 1 is the target username and argument 2 holds the requested changes; both
        // the old entity and the DTO go to the audit.
        final Optional<UserEntity> before = userDao.get((String) joinPoint.getArgs()[1]);
        final UpdateRequestUserDto dto = (UpdateRequestUserDto) joinPoint.getArgs()[2];
        return execute(joinPoint, getUsername(joinPoint),
                (info, result) -> before.ifPresent(entity -> auditUserService.update(info, entity, dto)));
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.user.service.AdminService.blockUser(..))")
    public Object block(final ProceedingJoinPoint joinPoint) {
        // The status audited is the one this call sets, not a value read back after it.
        return updateStatus(joinPoint, UserStatus.BLOCKED);
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.user.service.AdminService.unblockUser(..))")
    public Object unblock(final ProceedingJoinPoint joinPoint) {
        return updateStatus(joinPoint, UserStatus.ACTIVE);
    }

    @Around("execution(* io.arenadata.adcc.ui.domains.user.service.AdminService.deleteUser(..))")
    public Object delete(final ProceedingJoinPoint joinPoint) {
        // Read while the user still exists; after the deletion there would be no entity left to
        // describe.
        final Optional<UserEntity> before = userDao.get((String) joinPoint.getArgs()[1]);
        return execute(joinPoint, getUsername(joinPoint),
                (info, result) -> before.ifPresent(entity -> auditUserService.delete(info, entity)));
    }

    private Object updateStatus(final ProceedingJoinPoint joinPoint, final UserStatus status) {
        // Example: blocking an active user reads the entity with its old status and audits it
        // alongside BLOCKED. A username with no stored user gives an empty Optional and no record.
        final Optional<UserEntity> before = userDao.get((String) joinPoint.getArgs()[1]);
        return execute(joinPoint, getUsername(joinPoint),
                (info, result) -> before.ifPresent(entity -> auditUserService.updateStatus(info, entity, status)));
    }

    /**
     * A missing acting user is audited with an empty name.
     */
    private static String getUsername(final ProceedingJoinPoint joinPoint) {
        return Optional.ofNullable(joinPoint.getArgs()[0])
                .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                .orElse("");
    }

    public AuditUserAspect(final AuditUserService auditUserService, final UserDao userDao) {
        this.auditUserService = auditUserService;
        this.userDao = userDao;
    }
}
