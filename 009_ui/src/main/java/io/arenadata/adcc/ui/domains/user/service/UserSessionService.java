/*
 * Declares session management keyed by username or session id. It covers listing active sessions,
 * closing them by auth type or one at a time, checking terminated session ids and listing a user's
 * auth types.
 */
package io.arenadata.adcc.ui.domains.user.service;

import io.arenadata.adcc.common.enums.user.AuthenticationUserType;
import io.arenadata.adcc.ui.domains.user.rest.dto.session.ActiveUserSessionUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.session.UserSessionCriteriaDto;

import java.util.Collection;
import java.util.List;

import org.springframework.security.core.session.SessionInformation;

public interface UserSessionService {
    List<SessionInformation> getActiveUserSessions(String username, Collection<AuthenticationUserType> servicesToExclude);

    void closeAllSessionsByAuthTypes(String username, Collection<AuthenticationUserType> authTypes);

    void closeSession(String sessionId);

    /**
     * Pairs with cleanupTerminatedSessionId below, and both take the same session id string.
     */
    boolean isTerminatedSession(String sessionId);

    void cleanupTerminatedSessionId(String sessionId);

    Collection<ActiveUserSessionUIDto> getActiveSessions(UserSessionCriteriaDto criteriaDto);

    /**
     * Returns one ActiveUserSessionUIDto for a session id, the single-item form of
     * getActiveSessions.
     */
    ActiveUserSessionUIDto getActiveSession(String sessionId);

    Collection<AuthenticationUserType> getUserAuthTypes(String username);
}
