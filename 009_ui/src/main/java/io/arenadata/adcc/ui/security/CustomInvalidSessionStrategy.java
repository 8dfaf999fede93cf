/*
 * Handles requests that carry an invalid session id. Non-API paths are redirected to /login with
 * the JSESSIONID cookie expired, permitted parameterized API URLs are left untouched, and other
 * API calls get 410 Gone.
 */
package io.arenadata.adcc.ui.security;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.security.web.session.InvalidSessionStrategy;

public class CustomInvalidSessionStrategy implements InvalidSessionStrategy {
    @Override
    public void onInvalidSessionDetected(final HttpServletRequest request, final HttpServletResponse response) {
        if (PermitUrls.isSinglePageAppPath(request.getRequestURI())) {
            clearJSessionCookie(response);
        } else if (!PermitUrls.isPermittedParameterizedUrl(request.getRequestURI())){
            response.setStatus(HttpServletResponse.SC_GONE);
        }

    }

    private void clearJSessionCookie(HttpServletResponse response) {
        PermitUrls.redirectToLogin(response);
        // The 1970 expiry date makes the browser drop the cookie.
        response.setHeader(HttpHeaders.SET_COOKIE, "JSESSIONID = ; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
    }
}
