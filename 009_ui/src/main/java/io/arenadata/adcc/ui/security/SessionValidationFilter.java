/*
 * Invalidates the current session when the authenticated principal's name differs from the name of
 * the token stored in that session. The chain always continues afterwards. It is registered ahead
 * of SessionManagementFilter, so the mismatch is acted on before session handling runs for the
 * request.
 */
package io.arenadata.adcc.ui.security;

import io.arenadata.adcc.ui.common.utils.SessionUtils;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.security.Principal;
import java.util.Optional;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

public class SessionValidationFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(
            HttpServletRequest request,
            HttpServletResponse response,
            FilterChain filterChain
    ) throws ServletException, IOException {
        // getSession(false) never creates a session, so requests without one pass untouched.
        Optional.ofNullable(request.getSession(false)).ifPresent(session -> {
            // If the session holds no token, or there is no current authentication, the Optional
            // is empty and nothing is invalidated.
            SessionUtils.getToken(session)
                    .flatMap(token -> Optional
                            .ofNullable(SecurityContextHolder.getContext().getAuthentication())
                            .map(Principal::getName)
                            .filter(authUser -> !authUser.equals(token.getName()))
                    )
                    // the authenticated user differs from the user stored in the session
                    .ifPresent(authUser -> session.invalidate());
        });
        // This runs even after invalidation, so later filters see the request with its session
        // already invalidated.
        filterChain.doFilter(request, response);
    }
}
