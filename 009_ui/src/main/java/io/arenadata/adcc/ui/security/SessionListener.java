/*
 * Keeps every live HttpSession in a concurrent map keyed by session id, so getSession can find one
 * by id. The map returns null once a session is destroyed or if the id is unknown. Each new
 * session gets an idle timeout taken from the current security configuration. When a session is
 * destroyed, its entry is removed and any matching SessionRegistry record is expired.
 */
package io.arenadata.adcc.ui.security;

import io.arenadata.adcc.ui.common.service.dto.SecurityConfigHolder;

import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpSessionEvent;
import jakarta.servlet.http.HttpSessionListener;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.stereotype.Service;

@Service
public class SessionListener implements HttpSessionListener {

    private final SessionRegistry sessionRegistry;
    private final SecurityConfigHolder securityConfigHolder;
    private final Map<String, HttpSession> activeSessions = new ConcurrentHashMap<>();
    private static final int SECONDS_IN_MINUTE = 60;

    @Override
    public void sessionCreated(HttpSessionEvent se) {
        HttpSession session = se.getSession();
        activeSessions.put(session.getId(), session);
        // Converts minutes to seconds, so 30 becomes 1800. The value is read only when a session
        // is created, so a config change affects new sessions only. Under the servlet spec, zero
        // or a negative value means the session never times out.
        session.setMaxInactiveInterval(securityConfigHolder.get().getUserSessionTimeoutMin() * SECONDS_IN_MINUTE);
    }

    public HttpSession getSession(String sessionId) {
        return activeSessions.get(sessionId);
    }

    @Override
    public void sessionDestroyed(final HttpSessionEvent event) {
        activeSessions.remove(event.getSession().getId());
        // The registry returns null for sessions it never recorded, hence the Optional. expireNow
        // marks the record expired.
        Optional.ofNullable(sessionRegistry.getSessionInformation(event.getSession().getId())).ifPresent(SessionInformation::expireNow);
    }

    public SessionListener(final SessionRegistry sessionRegistry, final SecurityConfigHolder securityConfigHolder) {
        this.sessionRegistry = sessionRegistry;
        this.securityConfigHolder = securityConfigHolder;
    }

}
