package io.arenadata.adcc.ui.security;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;

import org.springframework.security.web.csrf.CsrfFilter;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * Decides which requests need a CSRF token check.
 */
public class CustomCsrfProtectionMatcher implements RequestMatcher {
    public static final String XSRF_TOKEN = "XSRF-TOKEN";

    @Override
    public boolean matches(final HttpServletRequest request) {
        // On permitted parameterized URLs, a request with no XSRF-TOKEN cookie skips the check.
        // In every other case Spring's default rule applies.
        if (PermitUrls.isPermittedParameterizedUrl(request.getRequestURI())) {
            if (request.getCookies() == null || Arrays.stream(request.getCookies())
                    .noneMatch(cookie -> XSRF_TOKEN.equals(cookie.getName()))
            ) {
                return false;
            }
        }
        return CsrfFilter.DEFAULT_CSRF_MATCHER.matches(request);
    }
}
