/*
 * Rewrites an incoming request path into a URL under a target base by removing the configured
 * prefix and the servlet context path. The servlet-request variant rebuilds path plus query
 * string, then delegates to the string variant.
 */
package io.arenadata.adcc.ui.domains.adbm.factory.impl;

import io.arenadata.adcc.ui.configuration.properties.AdbmProperties;
import io.arenadata.adcc.ui.domains.adbm.factory.AdbmUrlFactory;

import jakarta.servlet.http.HttpServletRequest;

import lombok.Getter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@SuppressWarnings("PMD.AvoidLiteralsInIfCondition")
public class AdbmUrlFactoryImpl implements AdbmUrlFactory {
    @Getter
    private final String contextPath;
    private final AdbmProperties properties;
    private final String prefix;

    public AdbmUrlFactoryImpl(@Value("${server.servlet.context-path}") final String contextPath,
                              final AdbmProperties properties) {
        this.contextPath = contextPath;
        this.properties = properties;
        // Trimmed once here; replaceFirst treats it as a regex, so metacharacters in the prefix
        // are not matched literally.
        this.prefix = properties.getPrefix().trim();
    }

    @Override
    public String generateUrl(String target, String requestUrl) {
            // Example: prefix /adbm, context path /ui, URL /ui/adbm/api/v1/jobs?x=1 becomes
            // /ui/api/v1/jobs?x=1, then /api/v1/jobs?x=1, which is appended to target.
            var replacedUrl = requestUrl.replaceFirst(prefix, "");
            if (!"/".equals(this.contextPath)) {
                replacedUrl = replacedUrl.replace(this.contextPath, "");
            } else {
                // With the root context path nothing is stripped; only doubled slashes are
                // collapsed.
                replacedUrl = replacedUrl.replace("//", "/");
            }
            replacedUrl = replacedUrl.replace("//", "/");
            return target + replacedUrl;
    }

    @Override
    public String generateUrl(String target, HttpServletRequest request) {
        return generateUrl(target, createUrn(request));
    }

    private String createUrn(final HttpServletRequest request) {
        var urn = request.getRequestURI();
        final var queryParams = request.getQueryString();
        // The query string is appended only when present and non-empty, so no bare trailing ?
        // appears.
        if (queryParams != null && queryParams.length() > 0) {
            urn += "?" + queryParams;
        }
        return urn;
    }
}
