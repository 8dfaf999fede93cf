/*
 * Writes authentication audit records across a web session's life. It adds a SUCCESS AUTH row when
 * a session is created under an authenticated security context, a FAILED AUTH row for each Spring
 * Security authentication failure event, and a LOGOUT or SESSION_EXPIRED row when a session ends.
 * When a destroyed session is marked as terminated in UserSessionService, no audit row is written
 * and that mark is cleared instead. Remote address and auth type come from SessionUtils, and every
 * record is saved through AuditAuthService.
 */
package io.arenadata.adcc.ui.security;

import io.arenadata.adcc.common.CommonConfiguration;
import io.arenadata.adcc.common.enums.audit.auth.AuditAuthActionType;
import io.arenadata.adcc.common.enums.audit.auth.AuditAuthResult;
import io.arenadata.adcc.common.enums.audit.auth.AuditAuthType;
import io.arenadata.adcc.ui.common.utils.SessionUtils;
import io.arenadata.adcc.ui.domains.audit.dao.dto.AuditAuthDto;
import io.arenadata.adcc.ui.domains.audit.service.AuditAuthService;
import io.arenadata.adcc.ui.domains.user.service.UserSessionService;
import io.arenadata.adcc.ui.security.authtoken.CustomAuthenticationToken;

import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpSessionEvent;
import jakarta.servlet.http.HttpSessionListener;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.context.event.EventListener;
import org.springframework.security.authentication.event.AbstractAuthenticationFailureEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

@Slf4j
@RequiredArgsConstructor
public class AuditSessionListener implements HttpSessionListener {
    /**
     * Saves every audit row built in this listener.
     */
    private final AuditAuthService auditAuthService;
    /**
     * Reports whether a destroyed session was terminated and clears that mark afterwards.
     */
    private final UserSessionService userSessionService;

    @Override
    public void sessionCreated(HttpSessionEvent se) {
        try {
            HttpSession session = se.getSession();
            // The security context is bound to the current thread, so a token exists only when the
            // session is created inside a request that has already authenticated; otherwise
            // nothing is audited.
            Authentication token = SecurityContextHolder.getContext().getAuthentication();
            if (token == null) {
                log.debug("Session created without authentication, sessionId {}", se.getSession().getId());
                return;
            }
            // Only CustomAuthenticationToken carries its own auth type; any other token is
            // recorded as ADCC.
            AuditAuthType authType = token instanceof CustomAuthenticationToken ?
                    SessionUtils.getAuditAuthType(((CustomAuthenticationToken) token).getAuthType())
                    : AuditAuthType.ADCC;
            // The session's creation time becomes the audit timestamp of the login.
            createSuccess(token.getName(),
                    session.getCreationTime(),
                    session.getId(),
                    SessionUtils.getRequestIP(),
                    authType,
                    AuditAuthActionType.AUTH);
        } catch (Exception e) {
            // Audit errors are logged and swallowed, so session creation itself goes on.
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Spring calls this for each authentication failure event that Spring Security publishes,
     * apart from the session callbacks.
     */
    @EventListener
    public void authFail(final AbstractAuthenticationFailureEvent event) {
        try {
            // No session exists yet for a failed login, so the session id column gets "-"; the
            // exception message is kept as the reason and the end-time field is null.
            auditAuthService.create(new AuditAuthDto(
                    event.getAuthentication().getName(),
                    Timestamp.from(Instant.ofEpochMilli(event.getTimestamp())),
                    "-",
                    SessionUtils.getRequestIP(),
                    AuditAuthType.ADCC,
                    AuditAuthActionType.AUTH,
                    AuditAuthResult.FAILED,
                    event.getException().getMessage(),
                    null));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public void sessionDestroyed(final HttpSessionEvent event) {
        // Действуем только если у сессии есть токен аутентификации
        HttpSession session = event.getSession();
        // A session with no stored token produces neither an audit row nor a cleanup.
        SessionUtils.getToken(session).ifPresent(token -> {
            String username = token.getName();
            AuditAuthActionType auditAuthActionType = calculateLogoutType(session);
            if (AuditAuthActionType.SESSION_TERMINATED.equals(auditAuthActionType)) {
                // Для принудительно завершенного сеанса очищаем его идентификатор
                // и не записываем событие завершения сессии в аудит
                userSessionService.cleanupTerminatedSessionId(session.getId());
            } else {
                // A LOGOUT row keeps the request IP and no end time; a SESSION_EXPIRED row has no
                // IP and takes the stored expiry time as its end time.
                auditAuthService.create(new AuditAuthDto(
                        username,
                        Timestamp.from(Instant.ofEpochMilli(event.getSession().getCreationTime())),
                        session.getId(),
                        //В случае сессии с истекшим временем удаленный адрес не записывается
                        auditAuthActionType.equals(AuditAuthActionType.SESSION_EXPIRED) ? null : SessionUtils.getRequestIP(),
                        SessionUtils.getAuditAuthType(token.getAuthType()),
                        auditAuthActionType,
                        AuditAuthResult.SUCCESS,
                        null,
                        //В случае сессии с истекшим временем мы вытаскиваем время его завершения
                        auditAuthActionType.equals(AuditAuthActionType.SESSION_EXPIRED) ? Timestamp.valueOf(SessionUtils.getSessionExpiredTime(session)) : null));
            }
        });
    }

    /**
     * Decides why the session was destroyed: SESSION_TERMINATED, SESSION_EXPIRED or LOGOUT.
     */
    private AuditAuthActionType calculateLogoutType(HttpSession session) {
        // A terminated session takes precedence; otherwise expiry is judged by the stored expiration time
        LocalDateTime expiredTime = SessionUtils.getSessionExpiredTime(session);
        if (userSessionService.isTerminatedSession(session.getId())) {
            return AuditAuthActionType.SESSION_TERMINATED;
        }
        // Uses the shared system clock; e.g. with stored expiry 10:00, destruction at 10:05 gives
        // SESSION_EXPIRED, at 09:50 gives LOGOUT, and exactly 10:00 also gives LOGOUT because
        // isAfter is strict.
        return LocalDateTime.now(CommonConfiguration.SYSTEM_CLOCK).isAfter(expiredTime) ? AuditAuthActionType.SESSION_EXPIRED : AuditAuthActionType.LOGOUT;
    }

    /**
     * Builds a SUCCESS record with the shorter AuditAuthDto constructor, which takes no reason and
     * no end time.
     */
    private void createSuccess(
            final String username,
            final long creationTime,
            final String sessionId,
            final String remoteAddr,
            final AuditAuthType type,
            final AuditAuthActionType action) {
        auditAuthService.create(new AuditAuthDto(
                username,
                Timestamp.from(Instant.ofEpochMilli(creationTime)),
                sessionId,
                remoteAddr,
                type,
                action,
                AuditAuthResult.SUCCESS));
    }
}
