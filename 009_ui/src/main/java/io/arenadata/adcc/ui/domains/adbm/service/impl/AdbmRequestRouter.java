/*
 * Relays an incoming servlet request to a backend component taken from AdbmProvider, through a
 * RestTemplate whose headers carry JSON content type and basic-auth credentials fixed at
 * construction. route picks a target and builds the URL with AdbmUrlFactory. redirect then replays
 * the body and method, adding headers that name the user, client IP, session and forwarded-for
 * value. The backend's status and body, 4xx and 5xx replies included, are copied into the servlet
 * response. With no component available, a 404 JSON message is written instead.
 */
package io.arenadata.adcc.ui.domains.adbm.service.impl;

import io.arenadata.adcc.ui.common.utils.SessionUtils;
import io.arenadata.adcc.ui.configuration.properties.AdbmProperties;
import io.arenadata.adcc.ui.domains.adbm.factory.AdbmUrlFactory;
import io.arenadata.adcc.ui.domains.adbm.service.RequestRouter;
import io.arenadata.grpc.components.AdbmProvider;
import io.micrometer.core.instrument.util.IOUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import org.apache.http.entity.ContentType;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.userdetails.User;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Request transfer to Adbm server
 */
@Service
public class AdbmRequestRouter implements RequestRouter {
    /**
     * Headers added to each forwarded request so the backend can attribute it to the caller;
     * values come from the User and SessionUtils.
     */
    private static final String X_ADBM_USER_HEADER = "X-ADBM-USER";

    private static final String X_ADBM_USER_IP_HEADER = "X-ADBM-USER-IP";

    private static final String X_ADBM_USER_SESSION_HEADER = "X-ADBM-USER-SESSION";

    private static final String X_ADBM_USER_FORWARDED_IP_HEADER = "X-ADBM-USER-FORWARDED-IP";

    private final RestTemplate restTemplate;

    /**
     * Built once in the constructor; redirect starts each outgoing header set from it.
     */
    private final HttpHeaders baseHeaders;

    private final AdbmUrlFactory urlGenerator;

    private final AdbmProvider adbmProvider;

    public AdbmRequestRouter(final AdbmProperties properties,
                             @Qualifier("adbmRestTemplate") final RestTemplate restTemplate,
                             final AdbmUrlFactory urlGenerator,
                             final AdbmProvider adbmProvider) {

        this.restTemplate = restTemplate;
        this.urlGenerator = urlGenerator;
        this.adbmProvider = adbmProvider;

        // Credentials are trimmed so stray whitespace in the configured username or password stays
        // out of the Basic authorization header; content type is JSON whatever the caller sent.
        this.baseHeaders = new HttpHeaders();
        baseHeaders.setContentType(MediaType.APPLICATION_JSON);
        baseHeaders.setBasicAuth(properties.getUsername().trim(), properties.getPassword().trim());
    }

    @Override
    public void route(final User user, final HttpServletRequest request, final HttpServletResponse response) {
        // If getTarget yields nothing, no request is sent and eurekaUnavailable writes a 404
        // instead.
        getTarget().ifPresentOrElse(target -> redirect(user, urlGenerator.generateUrl(target, request), request, response),
            () -> eurekaUnavailable(response));
    }

    private void redirect(final User user, final String url, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            // Reads the whole request body as one string; an IOException here is rethrown as
            // IllegalStateException by the outer catch.
            String body = IOUtils.toString(request.getInputStream());

            HttpHeaders headers = new HttpHeaders(baseHeaders);
            headers.set(X_ADBM_USER_HEADER, user.getUsername());
            headers.set(X_ADBM_USER_IP_HEADER, SessionUtils.getRequestIP());
            // Session id and forwarded-for value are optional, so the header is set to null when
            // SessionUtils has none.
            headers.set(X_ADBM_USER_SESSION_HEADER, SessionUtils.getSessionId().orElse(null));
            headers.set(X_ADBM_USER_FORWARDED_IP_HEADER, SessionUtils.getXForwardedForHeader().orElse(null));

            // The caller's HTTP method is reused, and the URL comes from AdbmUrlFactory for the
            // chosen component.
            ResponseEntity<String> responseEntity = restTemplate.exchange(URI.create(url),
                HttpMethod.valueOf(request.getMethod()),
                new HttpEntity<>(body, headers),
                String.class);

            response.setStatus(responseEntity.getStatusCodeValue());

            // A reply without a body leaves the servlet response with only the status and no
            // content type.
            if (responseEntity.getBody() != null) {
                response.setContentType(ContentType.APPLICATION_JSON.getMimeType());
                response.getOutputStream().write(responseEntity.getBody().getBytes(StandardCharsets.UTF_8));
                response.getOutputStream().flush();
            }
        } catch (HttpClientErrorException | HttpServerErrorException e) {
            response.setContentType(ContentType.APPLICATION_JSON.getMimeType());
            response.setStatus(e.getRawStatusCode());

            try {
                response.getOutputStream().write((e.getResponseBodyAsString()).getBytes(StandardCharsets.UTF_8));
                response.getOutputStream().flush();
            } catch (IOException ex) {
                // A write failure while relaying the error body is reported with the HTTP
                // exception as cause, not the IOException.
                throw new IllegalStateException(e.getMessage(), e);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * findAny returns some element of the provider's current component list, or empty when the
     * list has none; no ordering or balancing is applied here.
     */
    private Optional<String> getTarget() {
        return adbmProvider.getComponents().stream().findAny();
    }

    /**
     * Fallback for route when no target exists: status 404 and a fixed JSON message written
     * through the response writer.
     */
    private void eurekaUnavailable(final HttpServletResponse response) {
        try {
            response.setContentType(ContentType.APPLICATION_JSON.getMimeType());
            response.setStatus(HttpStatus.NOT_FOUND.value());
            response.getWriter().write("{\"message\":\"eureka server unavailable\"}");
            response.getWriter().flush();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private void adbmUnavailable(final HttpServletResponse response) {
        try {
            response.setContentType(ContentType.APPLICATION_JSON.getMimeType());
            response.setStatus(HttpStatus.NOT_FOUND.value());
            response.getWriter().write("{\"message\":\"adbm server unavailable\"}");
            response.getWriter().flush();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public AdbmUrlFactory getUrlGenerator() {
        return urlGenerator;
    }
}
