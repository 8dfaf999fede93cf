/*
 * Walks every principal in the SessionRegistry and pairs each SessionInformation with the
 * HttpSession that SessionListener returns for the same id. The security token stored in that
 * HttpSession supplies roles and authentication type, so a session whose HttpSession is gone or
 * invalidated has no type, roles or login time. Closed session ids are kept in a concurrent set
 * that isTerminatedSession reads, until cleanupTerminatedSessionId removes them.
 */
package io.arenadata.adcc.ui.domains.user.service.impl;

import io.arenadata.adcc.common.enums.user.AuthenticationUserType;
import io.arenadata.adcc.ui.common.exception.ResourceNotFoundException;
import io.arenadata.adcc.ui.common.utils.SessionUtils;
import io.arenadata.adcc.ui.domains.user.rest.dto.session.ActiveUserSessionUIDto;
import io.arenadata.adcc.ui.domains.user.rest.dto.session.UserSessionCriteriaDto;
import io.arenadata.adcc.ui.domains.user.service.UserSessionService;
import io.arenadata.adcc.ui.security.AuthType;
import io.arenadata.adcc.ui.security.SessionListener;
import io.arenadata.adcc.ui.security.authtoken.CustomAuthenticationToken;

import jakarta.servlet.http.HttpSession;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Service;

/**
 * Sessions of users logged in to this server, as Spring Security's session registry knows them.
 * Type, roles and login time come from the HTTP session (its security token and creation time).
 * Closing a session marks it terminated, expires it in the registry and invalidates it; the audit
 * listener then records nothing more for it.
 */
@Service
public class UserSessionServiceImpl implements UserSessionService {
    /**
     * Scales the epoch-second bounds of the login filter to the milliseconds that HttpSession
     * creation times use.
     */
    private static final long MILLIS_IN_SECOND = 1000L;

    /**
     * Sortable columns for getActiveSessions. Each comparator puts null values last, and an
     * unknown column name falls back to loginTime.
     */
    private static final Map<String, Comparator<ActiveUserSessionUIDto>> SORT_COLUMNS = Map.of(
            "sessionId", Comparator.comparing(ActiveUserSessionUIDto::getSessionId, Comparator.nullsLast(Comparator.naturalOrder())),
            "username", Comparator.comparing(ActiveUserSessionUIDto::getUsername, Comparator.nullsLast(Comparator.naturalOrder())),
            "userType", Comparator.comparing(ActiveUserSessionUIDto::getUserType, Comparator.nullsLast(Comparator.naturalOrder())),
            "loginTime", Comparator.comparing(ActiveUserSessionUIDto::getLoginTime, Comparator.nullsLast(Comparator.naturalOrder())));

    private final SessionRegistry sessionRegistry;
    private final SessionListener sessionListener;
    /**
     * A thread-safe set, since sessions can be closed and checked from concurrent requests.
     */
    private final Set<String> terminatedSessionIds = ConcurrentHashMap.newKeySet();

    @Override
    public List<SessionInformation> getActiveUserSessions(final String username,
                                                          final Collection<AuthenticationUserType> servicesToExclude) {
        // Sessions without a known type are kept, because only a type that is present can appear
        // in the exclusion list.
        return getSessions()
                .filter(session -> username.equals(getUsername(session)))
                .filter(session -> getUserType(session).map(type -> !servicesToExclude.contains(type)).orElse(true))
                .collect(Collectors.toList());
    }

    @Override
    public void closeAllSessionsByAuthTypes(final String username, final Collection<AuthenticationUserType> authTypes) {
        // Unlike getActiveUserSessions, this skips a session of unknown type, since such a session
        // never matches a requested type.
        getSessions()
                .filter(session -> username.equals(getUsername(session)))
                .filter(session -> getUserType(session).map(authTypes::contains).orElse(false))
                .forEach(this::close);
    }

    @Override
    public void closeSession(final String sessionId) {
        // Throws ResourceNotFoundException for an unknown or already expired id, before anything
        // is marked.
        close(getSession(sessionId));
    }

    @Override
    public boolean isTerminatedSession(final String sessionId) {
        return terminatedSessionIds.contains(sessionId);
    }

    @Override
    public void cleanupTerminatedSessionId(final String sessionId) {
        terminatedSessionIds.remove(sessionId);
    }

    /**
     * Filters: session id (exact), username (part, case-insensitive), role id, user type, login
     * time range (epoch seconds). Sorted by sortColumn (login time when none), then paged.
     */
    @Override
    public Collection<ActiveUserSessionUIDto> getActiveSessions(final UserSessionCriteriaDto criteria) {
        // Each session is converted first, so the filters work on the DTO, and a null criterion
        // disables its filter. The username filter is a substring test after lower-casing both
        // sides: for example, Adm finds admin.
        Stream<ActiveUserSessionUIDto> sessions = getSessions().map(this::toUIDto)
                .filter(session -> criteria.getSessionId() == null || criteria.getSessionId().equals(session.getSessionId()))
                .filter(session -> criteria.getUsername() == null || (session.getUsername() != null
                        && session.getUsername().toLowerCase().contains(criteria.getUsername().toLowerCase())))
                .filter(session -> criteria.getRoleId() == null
                        || (session.getRoleIds() != null && session.getRoleIds().contains(criteria.getRoleId())))
                .filter(session -> criteria.getUserType() == null
                        || (session.getUserType() != null && criteria.getUserType().equals(session.getUserType().name())))
                .filter(session -> isInRange(session.getLoginTime(), criteria));
        // A null or unknown sortColumn sorts by login time. The order is ascending unless the
        // direction is DESC, in any letter case.
        Comparator<ActiveUserSessionUIDto> comparator = SORT_COLUMNS.getOrDefault(
                Optional.ofNullable(criteria.getSortColumn()).orElse("loginTime"), SORT_COLUMNS.get("loginTime"));
        if ("DESC".equalsIgnoreCase(criteria.getSortDirection())) {
            comparator = comparator.reversed();
        }
        // Sorting comes before skip and limit, so pages are cut from the ordered list: offset 10
        // with limit 5 gives items 11 to 15. A null offset starts at 0, and a null limit keeps the
        // rest.
        sessions = sessions.sorted(comparator).skip(Optional.ofNullable(criteria.getOffset()).orElse(0));
        if (criteria.getLimit() != null) {
            sessions = sessions.limit(criteria.getLimit());
        }
        return sessions.collect(Collectors.toUnmodifiableList());
    }

    @Override
    public ActiveUserSessionUIDto getActiveSession(final String sessionId) {
        return toUIDto(getSession(sessionId));
    }

    @Override
    public Collection<AuthenticationUserType> getUserAuthTypes(final String username) {
        // Returns the distinct types of the user's sessions. Sessions without a readable token add
        // nothing, so an empty set means the user has no session of known type.
        return getSessions()
                .filter(session -> username.equals(getUsername(session)))
                .map(this::getUserType)
                .flatMap(Optional::stream)
                .collect(Collectors.toUnmodifiableSet());
    }

    private Stream<SessionInformation> getSessions() {
        // Passing false to getAllSessions leaves out sessions already marked expired, so closed
        // sessions drop out of every listing and lookup.
        return sessionRegistry.getAllPrincipals().stream()
                .flatMap(principal -> sessionRegistry.getAllSessions(principal, false).stream());
    }

    private SessionInformation getSession(final String sessionId) {
        // A session the registry still knows but which has expired counts as not found.
        return Optional.ofNullable(sessionRegistry.getSessionInformation(sessionId))
                .filter(session -> !session.isExpired())
                .orElseThrow(() -> new ResourceNotFoundException(String.format("Session %s not found", sessionId)));
    }

    private void close(final SessionInformation session) {
        // The id is recorded before expiring and invalidating, so anything triggered by invalidate
        // already sees the session as terminated.
        terminatedSessionIds.add(session.getSessionId());
        session.expireNow();
        // When no HttpSession is found, the id stays in the set. When invalidate finds the session
        // already invalidated, the id is removed again at once.
        Optional.ofNullable(sessionListener.getSession(session.getSessionId())).ifPresent(httpSession -> {
            try {
                httpSession.invalidate();
            } catch (IllegalStateException e) {
                // already invalidated
                cleanupTerminatedSessionId(session.getSessionId());
            }
        });
    }

    private ActiveUserSessionUIDto toUIDto(final SessionInformation session) {
        final Optional<HttpSession> httpSession = Optional.ofNullable(sessionListener.getSession(session.getSessionId()));
        return new ActiveUserSessionUIDto(
                session.getSessionId(),
                getUsername(session),
                getToken(session).map(CustomAuthenticationToken::getRoleIds).orElse(null),
                getUserType(session).orElse(null),
                httpSession.map(this::getCreationTime).orElse(null));
    }

    /**
     * HttpSession throws IllegalStateException once it is invalidated; such a session gets a null
     * login time instead of failing the whole listing.
     */
    private Long getCreationTime(final HttpSession session) {
        try {
            return session.getCreationTime();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /**
     * A null range accepts every session, and a session without a login time fails any range. Both
     * bounds are optional and inclusive: from = 1700 seconds admits a loginTime of 1700000 ms but
     * not 1699999.
     */
    private static boolean isInRange(final Long loginTime, final UserSessionCriteriaDto criteria) {
        if (criteria.getLoginTimeRange() == null) {
            return true;
        }
        if (loginTime == null) {
            return false;
        }
        final Long from = criteria.getLoginTimeRange().getFrom();
        final Long to = criteria.getLoginTimeRange().getTo();
        return (from == null || loginTime >= from * MILLIS_IN_SECOND) && (to == null || loginTime <= to * MILLIS_IN_SECOND);
    }

    private static String getUsername(final SessionInformation session) {
        final Object principal = session.getPrincipal();
        // A principal that is not UserDetails yields its toString, and a null principal yields
        // null, so the username.equals checks above simply fail for it.
        return principal instanceof UserDetails ? ((UserDetails) principal).getUsername() : Objects.toString(principal, null);
    }

    private Optional<CustomAuthenticationToken> getToken(final SessionInformation session) {
        return Optional.ofNullable(sessionListener.getSession(session.getSessionId()))
                .flatMap(httpSession -> {
                    try {
                        // Reading from an invalidated session throws, so such a session is treated
                        // as having no token.
                        return SessionUtils.getToken(httpSession);
                    } catch (IllegalStateException e) {
                        return Optional.empty();
                    }
                });
    }

    /**
     * LDAP logins are AD, database and system users LOCAL.
     */
    private Optional<AuthenticationUserType> getUserType(final SessionInformation session) {
        // Any auth type other than LDAP maps to LOCAL. A missing token gives an empty result, not
        // LOCAL.
        return getToken(session)
                .map(CustomAuthenticationToken::getAuthType)
                .map(authType -> AuthType.LDAP.equals(authType) ? AuthenticationUserType.AD : AuthenticationUserType.LOCAL);
    }

    public UserSessionServiceImpl(final SessionRegistry sessionRegistry, final SessionListener sessionListener) {
        this.sessionRegistry = sessionRegistry;
        this.sessionListener = sessionListener;
    }
}
