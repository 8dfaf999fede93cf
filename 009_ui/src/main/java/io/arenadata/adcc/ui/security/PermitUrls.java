/*
 * Central URL rules for the security code: paths exempt from the empty-session check, Ant-style
 * parameterized API paths, and single-page-app resources. Helpers classify a request path and send
 * a redirect to /login. Any path not under /api/ counts as a single-page-app path.
 */
package io.arenadata.adcc.ui.security;

import static org.springframework.http.HttpHeaders.LOCATION;

import jakarta.servlet.http.HttpServletResponse;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.springframework.util.AntPathMatcher;

public class PermitUrls {
    public static final String CURRENT_USER_URL = "/api/admin/currentUser";
    public static final String SYSTEM_USER_URL = "/api/admin/systemUser";
    public static final String GET_APP_CONFIG_GENERAL_URL = "/api/app/config-groups/general";
    public static final String REGISTER_SYSTEM_USER = "/api/clusters/**/register-system-user/**";
    /**
     * Anchored and matched against the whole path, so the slash after "api" is required.
     */
    public static final Pattern API_PATH_PATTERN = Pattern.compile("^/api/.*");

    private static final String SWAGGER_API_URL = "/v3/api-docs";
    private static final String SWAGGER_UI_URL = "/swagger-ui/**";
    private static final String SWAGGER_CONFIG_URL = "/v3/api-docs/swagger-config";
    private static final String CHANGE_PASSWORD = "/api/admin/change-password";

    private static final String GIT_INFO_URL = "/meta/git";

    private static final AntPathMatcher PATH_MATCHER = new AntPathMatcher();

    public static String[] PERMITTED_URLS = {
            SWAGGER_API_URL,
            SWAGGER_UI_URL,
            SWAGGER_CONFIG_URL,
            CHANGE_PASSWORD,
            CURRENT_USER_URL,
            SYSTEM_USER_URL,
            GET_APP_CONFIG_GENERAL_URL,
            GIT_INFO_URL
    };

    public static String[] PERMITTED_PARAMETERIZED_URLS = {
            REGISTER_SYSTEM_USER
    };

    public static String[] PERMITTED_SPA_URLS = {
            "/",
            "/index.html",
            "/login",
            "/logout",
            "/assets/**",
            "/favicon.ico",
            "/robots.txt"
    };

    public static boolean isSinglePageAppPath(String path) {
        // E.g. "/login" and "/assets/app.js" give true, "/api/admin/currentUser" gives false, and
        // a bare "/api" also gives true because the pattern needs "/api/".
        return !API_PATH_PATTERN.matcher(path).matches();
    }

    // The requested URL must match one of the Ant-style patterns as a whole
    public static boolean isPermittedParameterizedUrl(String requestedUrl) {
        if (requestedUrl == null) {
            return false;
        }
        // E.g. "/api/clusters/7/register-system-user/admin" matches REGISTER_SYSTEM_USER; a null
        // URL returns false before any matching.
        return Arrays.stream(PERMITTED_PARAMETERIZED_URLS)
                .anyMatch(url -> PATH_MATCHER.match(url, requestedUrl));
    }

    /**
     * Only sets status 302 and the Location header; it writes no body.
     */
    public static void redirectToLogin(HttpServletResponse response) {
        response.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
        response.setHeader(LOCATION, "/login");
    }

    private PermitUrls() {
    }
}
