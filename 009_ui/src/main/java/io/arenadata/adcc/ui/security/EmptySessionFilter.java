/*
 * Runs once per request and answers 410 Gone to any request that meets all of these: it sends no
 * session id, it targets an API path outside every permitted list, and it is not authenticated by
 * a non-anonymous token. Every other request continues down the filter chain. The trust resolver
 * decides what counts as anonymous and can be passed in.
 */
package io.arenadata.adcc.ui.security;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Arrays;

import org.springframework.security.authentication.AuthenticationTrustResolver;
import org.springframework.security.authentication.AuthenticationTrustResolverImpl;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

public class EmptySessionFilter extends OncePerRequestFilter {
    private final AuthenticationTrustResolver trustResolver;

    /**
     * Defaults to Spring's standard resolver, which treats AnonymousAuthenticationToken as
     * anonymous.
     */
    public EmptySessionFilter() {
        trustResolver = new AuthenticationTrustResolverImpl();
    }

    public EmptySessionFilter(final AuthenticationTrustResolver trustResolver) {
        this.trustResolver = trustResolver;
    }

    @Override
    protected void doFilterInternal(final HttpServletRequest request,
                                    final HttpServletResponse response,
                                    final FilterChain filterChain)
            throws ServletException, IOException {
        // PERMITTED_URLS entries are compared with the URI by exact string equality, while
        // parameterized URLs go through Ant matching.
        if (request.getRequestedSessionId() == null
                && Arrays.stream(PermitUrls.PERMITTED_URLS).noneMatch(url -> url.equals(request.getRequestURI()))
                && !PermitUrls.isSinglePageAppPath(request.getRequestURI())
                && !PermitUrls.isPermittedParameterizedUrl(request.getRequestURI())
                && !isAuthorized()) {
            response.setStatus(HttpServletResponse.SC_GONE);
            // Returning without calling the chain stops every later filter and the controller.
            return;
        }
        filterChain.doFilter(request, response);
    }

    boolean isAuthorized() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return authentication.isAuthenticated() && !trustResolver.isAnonymous(authentication);
    }
}
