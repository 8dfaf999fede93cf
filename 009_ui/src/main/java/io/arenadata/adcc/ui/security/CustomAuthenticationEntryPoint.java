/*
 * Answers requests that reach a protected resource without valid authentication. Paths outside
 * /api/ get a 302 redirect to /login. API calls get an optional Basic challenge header and a
 * one-line JSON body whose code and status depend on the exception: 406 for expired credentials,
 * 401 with a wait field for a timed lockout, and 401 with the exception message otherwise.
 */
package io.arenadata.adcc.ui.security;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import io.arenadata.adcc.ui.common.exception.DisabledWithTimeException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.AllArgsConstructor;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

@AllArgsConstructor
public class CustomAuthenticationEntryPoint implements AuthenticationEntryPoint {
    /**
     * Filled by String.format with the code, then the message; e.g. (401, "Bad credentials")
     * yields { "code": 401, "error": "Unauthorized", "message": "Bad credentials" }.
     */
    private static final String RESPONSE_PATTERN = "{ \"code\": %d, \"error\": \"Unauthorized\", \"message\": \"%s\" }";
    /**
     * Same shape with an added numeric wait field, taken from the lockout exception's blocked
     * time.
     */
    private static final String RESPONSE_PATTERN_WITH_WAIT = "{ \"code\": %d, \"error\": \"Unauthorized\", \"message\": \"%s\", \"wait\":%d }";
    /**
     * Used as both the HTTP status and the code field when credentials have expired.
     */
    private static final int PASSWORD_CHANGE_REQUIRED_CODE = 406;

    /**
     * When null, no WWW-Authenticate header is added.
     */
    private final String realmName;

    @Override
    public void commence(final HttpServletRequest request,
                         final HttpServletResponse response,
                         final AuthenticationException e ) throws IOException {
        // Single-page-app paths are redirected and the exception type is not checked for them.
        if (PermitUrls.isSinglePageAppPath(request.getRequestURI())) {
            PermitUrls.redirectToLogin(response);
        } else {
            if (realmName != null) {
                response.addHeader("WWW-Authenticate", "Basic realm=\"" + realmName + "\"");
            }
            if (e instanceof CredentialsExpiredException) {
                response.setContentType(APPLICATION_JSON_VALUE);
                response.setStatus(PASSWORD_CHANGE_REQUIRED_CODE);
                response.getOutputStream()
                        .println(getJson(PASSWORD_CHANGE_REQUIRED_CODE, "Password change required"));
            } else if (e instanceof DisabledWithTimeException) {
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                response.getOutputStream()
                        .println(getJson(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage(), ((DisabledWithTimeException)e).getBlockedTime()));
            } else {
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                response.getOutputStream()
                        .println(getJson(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage()));
            }
        }
    }

    private String getJson(int code, final String error) {
        return String.format(RESPONSE_PATTERN, code, error);
    }

    private String getJson(int code, final String error, long blockedTime) {
        return String.format(RESPONSE_PATTERN_WITH_WAIT, code, error, blockedTime);
    }
}
