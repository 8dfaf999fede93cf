/*
 * Records session terminations. Both advices collect full descriptions of the affected active
 * sessions from UserSessionService and only then pass the call to the inherited execute. The
 * callback gives the collected list to AuditUserService. The lists are built eagerly with collect,
 * so every lookup runs before the call rather than inside the callback.
 */
package io.arenadata.adcc.ui.domains.user.aspect;

import io.arenadata.adcc.common.enums.user.AuthenticationUserType;
import io.arenadata.adcc.ui.common.aspect.AuditAbstractAspect;
import io.arenadata.adcc.ui.common.exception.ResourceNotFoundException;
import io.arenadata.adcc.ui.domains.audit.service.AuditUserService;
import io.arenadata.adcc.ui.domains.user.rest.dto.session.ActiveUserSessionUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.session.TerminateUserSessionsDto;
import io.arenadata.adcc.ui.domains.user.service.UserSessionService;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Audits the termination of user sessions through UserSessionRestController. The sessions are
 * read before the call, while they are still active; each one gets its own record.
 */
@Aspect
public class AuditUserSessionAspect extends AuditAbstractAspect {
    private final AuditUserService auditUserService;
    private final UserSessionService userSessionService;

    /**
     * Arguments: acting user, target username, requested session types (none means all).
     */
    @Around("execution(* io.arenadata.adcc.ui.domains.user.rest.controller.UserSessionRestController.terminateAllUserSessions(..))")
    public Object terminateAll(final ProceedingJoinPoint joinPoint) {
        final String username = (String) joinPoint.getArgs()[1];
        // A missing request, a missing type set and an empty type set all fall back to every
        // AuthenticationUserType value.
        final Set<AuthenticationUserType> types = Optional.ofNullable((TerminateUserSessionsDto) joinPoint.getArgs()[2])
                .map(TerminateUserSessionsDto::getAuthenticationTypes)
                .filter(value -> !value.isEmpty())
                .orElseGet(() -> Set.of(AuthenticationUserType.values()));
        // The service takes the types to leave out, so the requested set is turned into its
        // complement. When every type is requested, the excluded list is empty.
        final Collection<AuthenticationUserType> excluded = Arrays.stream(AuthenticationUserType.values())
                .filter(type -> !types.contains(type))
                .collect(Collectors.toList());
        // Each session found is read again by its id to get its full description. A session that
        // ends between the two reads yields an empty list, and flatMap drops it.
        final Collection<ActiveUserSessionUIDto> sessions = userSessionService.getActiveUserSessions(username, excluded).stream()
                .map(session -> getSession(session.getSessionId()))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        return execute(joinPoint, getUsername(joinPoint),
                (info, result) -> auditUserService.terminateSessions(info, sessions));
    }

    /**
     * Arguments: acting user, session id.
     */
    @Around("execution(* io.arenadata.adcc.ui.domains.user.rest.controller.UserSessionRestController.terminateSession(..))")
    public Object terminate(final ProceedingJoinPoint joinPoint) {
        // An unknown or already ended session id gives an empty list, so the audit receives no
        // sessions instead of the advice failing.
        final Collection<ActiveUserSessionUIDto> sessions = getSession((String) joinPoint.getArgs()[1]);
        return execute(joinPoint, getUsername(joinPoint),
                (info, result) -> auditUserService.terminateSessions(info, sessions));
    }

    /**
     * Returns zero or one session. It turns ResourceNotFoundException into an empty list, so
     * callers can flatten the results without a null check.
     */
    private Collection<ActiveUserSessionUIDto> getSession(final String sessionId) {
        try {
            return List.of(userSessionService.getActiveSession(sessionId));
        } catch (ResourceNotFoundException e) {
            return List.of();
        }
    }

    /**
     * A missing acting user gives an empty name.
     */
    private static String getUsername(final ProceedingJoinPoint joinPoint) {
        return Optional.ofNullable(joinPoint.getArgs()[0])
                .map(loggedUser -> ((UserDetails) loggedUser).getUsername())
                .orElse("");
    }

    public AuditUserSessionAspect(final AuditUserService auditUserService, final UserSessionService userSessionService) {
        this.auditUserService = auditUserService;
        this.userSessionService = userSessionService;
    }
}
