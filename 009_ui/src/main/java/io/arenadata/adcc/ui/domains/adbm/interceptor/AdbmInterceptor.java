/*
 * Guards ADBM calls: preHandle answers 403 when the module is disabled, 401 when no Spring
 * Security User is found, and 403 when the user has neither ROLE_MANAGE_ADBM nor the read role
 * mapped to the method and URI. Allowed requests go to RequestRouter together with the user,
 * request and response. preHandle returns false in every case, so the mapped handler never runs
 * and the response comes only from the error writer or the router.
 */
package io.arenadata.adcc.ui.domains.adbm.interceptor;

import io.arenadata.adcc.ui.configuration.properties.AdbmProperties;
import io.arenadata.adcc.ui.domains.adbm.service.RequestRouter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.web.servlet.HandlerInterceptor;

public class AdbmInterceptor implements HandlerInterceptor {
    private static final Logger log = LoggerFactory.getLogger(AdbmInterceptor.class);

    /**
     * Scanned in order and the first full match of the URI wins; getRequestURI carries no query
     * string, so the $-anchored patterns still match requests with parameters. Example: GET
     * /ui/adbm/api/v2/clusters needs ROLE_VIEW_CLUSTERS, while /api/v2/clusters/c1/agents needs
     * ROLE_VIEW_INFORMATION_PAGE_ADBM.
     */
    private static final List<Pair<Pattern, String>> ACCESS_AUTHORITIES = List.of(
            Pair.of(Pattern.compile(".*/api/v1/jobs/.*"), "ROLE_VIEW_JOBS_PAGES_ADBM"),
            Pair.of(Pattern.compile(".*/api/v1/info/backup-managers$"), "ROLE_VIEW_INFORMATION_PAGE_ADBM"),
            Pair.of(Pattern.compile(".*/api/v1/clusters/[^/]+/agents$"), "ROLE_VIEW_INFORMATION_PAGE_ADBM"),
            Pair.of(Pattern.compile(".*/api/v2/clusters/[^/]+/agents$"), "ROLE_VIEW_INFORMATION_PAGE_ADBM"),
            Pair.of(Pattern.compile(".*/api/v2/clusters/[^/]+/db$"), "ROLE_VIEW_INFORMATION_PAGE_ADBM"),
            Pair.of(Pattern.compile(".*/api/v1/clusters$"), "ROLE_VIEW_CLUSTERS"),
            Pair.of(Pattern.compile(".*/api/v2/clusters$"), "ROLE_VIEW_CLUSTERS")
    );
    private final RequestRouter requestRouter;
    private final AdbmProperties adbmProperties;

    @Override
    public boolean preHandle(final HttpServletRequest request,
                             final HttpServletResponse response,
                             final Object handler) {
        // Checked before authentication, so while the module is disabled even anonymous callers
        // get 403 rather than 401.
        if (!adbmProperties.isEnabled()) {
            forbiddenError(response, "ADBM module not enabled");
            return false;
        }
        var user = getUserFromRequest(request);
        // Null covers both a missing principal and one that is not an Authentication wrapping a
        // User.
        if (user == null) {
            unauthorizedError(response);
            return false;
        }
        var authorities = user.getAuthorities().stream().map(GrantedAuthority::getAuthority).collect(Collectors.toSet());
        // ROLE_MANAGE_ADBM grants every method and URI; other users fall back to the pattern
        // table, so a POST is refused with a message naming ROLE_MANAGE_ADBM.
        if (!authorities.contains("ROLE_MANAGE_ADBM")) {
            var accessAuthority = getAccessAuthority(request);
            if (!authorities.contains(accessAuthority)) {
                forbiddenError(response, accessAuthority + " authority required");
                return false;
            }
        }
        requestRouter.route(user, request, response);
        // False stops the handler chain after the router has handled the request.
        return false;
    }

    /**
     * Returns the role of the first matching pattern for GET and HEAD requests. Other methods and
     * unlisted URIs need ROLE_MANAGE_ADBM, which any caller reaching this lookup lacks, so they
     * get 403.
     */
    private static String getAccessAuthority(HttpServletRequest request) {
        if (!"GET".equals(request.getMethod()) && !"HEAD".equals(request.getMethod())) {
            return "ROLE_MANAGE_ADBM";
        }
        for (var authority : ACCESS_AUTHORITIES) {
            if (authority.getKey().matcher(request.getRequestURI()).matches()) {
                return authority.getValue();
            }
        }
        // Default authority
        return "ROLE_MANAGE_ADBM";
    }

    private User getUserFromRequest(HttpServletRequest request) {
        try {
            // The casts throw ClassCastException for other principal types; the catch turns that
            // into null and hence a 401.
            return Optional.ofNullable(request.getUserPrincipal())
                    .map(Authentication.class::cast)
                    .map(Authentication::getPrincipal)
                    .map(User.class::cast)
                    .orElse(null);
        } catch (Exception e) {
            log.debug("Error getting user from request", e);
            return null;
        }
    }

    private void forbiddenError(final HttpServletResponse response, final String message) {
        error(response, message, HttpStatus.FORBIDDEN.value());
    }

    private void unauthorizedError(final HttpServletResponse response) {
        error(response, "User not logged in", HttpStatus.UNAUTHORIZED.value());
    }

    private void error(final HttpServletResponse response, final String message, int httpStatus) {
        try {
            response.setContentType(ContentType.APPLICATION_JSON.getMimeType());
            response.setStatus(httpStatus);
            // The body is a single-field JSON object carrying the message, encoded as UTF-8.
            response.getOutputStream().write(String.format("{\"message\":\"%s\"}", message).getBytes(StandardCharsets.UTF_8));
            response.getOutputStream().flush();
        } catch (IOException e) {
            // Write failures surface as an unchecked IllegalStateException, since this preHandle
            // declares no checked exceptions.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public AdbmInterceptor(final RequestRouter requestRouter, final AdbmProperties adbmProperties) {
        this.requestRouter = requestRouter;
        this.adbmProperties = adbmProperties;
    }
}
