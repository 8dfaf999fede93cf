/*
 * Sends migration update requests over HTTP to an instance of the migration application found
 * through Eureka. update builds a path from the request's db profile, resolves a base URL from any
 * registered instance, and posts the DTO as JSON with headers prepared once in the constructor.
 * Server errors become MigrationException, preferring the message field of a JSON error body. A
 * missing application or instance raises the shared ServiceUnavailableException.
 */
package io.arenadata.adcc.ui.domains.migration.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.discovery.EurekaClient;

import io.arenadata.adcc.common.exception.MigrationException;
import io.arenadata.adcc.common.model.ApplicationNames;
import io.arenadata.adcc.ui.common.exception.ServiceUnavailableException;
import io.arenadata.adcc.ui.domains.migration.dto.UpdateRequestDto;
import io.arenadata.adcc.ui.domains.migration.service.MigrationClient;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

@Slf4j
public class HttpMigrationClient implements MigrationClient {

    /**
     * Example: a db profile of main gives the path /api/migration/update/main.
     */
    public static final String UPDATE_ANALYTIC_DB_URL_TEMPLATE = "/api/migration/update/%s";
    /**
     * One instance shared by every lookup failure, so its stack trace comes from class
     * initialisation rather than from the failing call.
     */
    private static final ServiceUnavailableException UNAVAILABLE_EXCEPTION =
            new ServiceUnavailableException("Migration service is unavailable");
    private final RestTemplate restTemplate;
    private final EurekaClient eurekaClient;
    private final ObjectMapper objectMapper;

    private final HttpHeaders httpHeaders;

    public HttpMigrationClient(RestTemplate restTemplate, EurekaClient eurekaClient, ObjectMapper objectMapper) {
        this.restTemplate = restTemplate;
        this.eurekaClient = eurekaClient;
        this.objectMapper = objectMapper;

        // Built once and reused for every request: JSON content type and a JSON-only accept
        // header.
        this.httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        httpHeaders.setAccept(List.of(MediaType.APPLICATION_JSON));
    }

    @Override
    public void update(UpdateRequestDto dto) {
        try {

            // Only HttpServerErrorException (5xx) is handled below; client errors, connection
            // failures and the unavailable exception from the URL lookup propagate as they are.
            restTemplate.postForEntity(
                    getMigrationUrl(String.format(UPDATE_ANALYTIC_DB_URL_TEMPLATE, dto.getDbProfile())),
                    new HttpEntity<>(dto, httpHeaders),
                    Void.class);
        } catch (HttpServerErrorException ex) {
            log.error(ex.getMessage());
            // Example: a body {"message":"Profile locked"} yields that text; a JSON object without
            // message falls back to the exception text, and a body that cannot be read as JSON
            // reaches the IOException branch.
            try {
                @SuppressWarnings("unchecked")
                final var errorResponse =
                        (Map<String, Object>) objectMapper.readValue(ex.getResponseBodyAsByteArray(), Map.class);

                throw new MigrationException(String.valueOf(errorResponse.getOrDefault("message", ex.getMessage())));
            } catch (IOException ioException) {
                throw new MigrationException(ex.getMessage());
            }
        }
    }

    private URI getMigrationUrl(String path) {
        // A null application and an application with no instances end in the same exception;
        // findAny takes whichever instance the stream yields, with no balancing and no status
        // check.
        return Optional.ofNullable(eurekaClient.getApplication(ApplicationNames.ADCC_MIGRATION.getValue()))
                .map(app -> app.getInstances().stream()
                        .findAny()
                        .orElseThrow(() -> UNAVAILABLE_EXCEPTION))
                .map(instanceInfo -> getAddress(path, instanceInfo))
                .map(URI::create)
                .orElseThrow(() -> UNAVAILABLE_EXCEPTION);
    }

    private String getAddress(String path, InstanceInfo instanceInfo) {
        String baseApiUrl = instanceInfo.getHomePageUrl();

        // A secure port with a non-https home page only logs a warning; the URL is still used
        // unchanged.
        boolean securePortEnabled = instanceInfo.isPortEnabled(InstanceInfo.PortType.SECURE);
        if (securePortEnabled && !baseApiUrl.startsWith("https")) {
            log.warn("Migration service home page URL is not secure: {}", baseApiUrl);
        }

        return baseApiUrl + path;
    }
}
