/*
 * Blocks requests to endpoints marked with EndpointVersion when the target cluster runs a storage
 * version that the annotation does not list. preHandle reads the annotation from the handler
 * method, falling back to its class. It then takes the cluster id from the URI template variables
 * and asks the storage version provider for that cluster's version. A missing annotation, id or
 * version lets the request through. Only a known version outside the allowed set stops it, by
 * throwing.
 */
package io.arenadata.adcc.ui.common.annotation;

import io.arenadata.common.StorageVersion;
import io.arenadata.common.StorageVersionProvider;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.HandlerMapping;

@Slf4j
@Component
@RequiredArgsConstructor
public class EndpointVersionInterceptor implements HandlerInterceptor {

    private final StorageVersionProvider storageVersionProvider;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        log.debug("Starting check endpoint version compatibility for '{}'", request.getRequestURI());

        // Handlers that are not controller methods are not checked.
        if (!(handler instanceof HandlerMethod handlerMethod)) {
            return true;
        }

        // An annotation on the method takes precedence over one on the controller class.
        var annotation = handlerMethod.getMethodAnnotation(EndpointVersion.class);
        if (null == annotation) {
            annotation = handlerMethod.getBeanType().getAnnotation(EndpointVersion.class);
        }
        if (null == annotation) {
            log.debug("Annotation to check endpoint version compatibility is not present for '{}'", request.getRequestURI());
            return true;
        }

        // The path variable name comes from the annotation and defaults to clusterId. A missing or
        // non-numeric value gives an empty result.
        final var clusterId = extractClusterId(request, annotation.clusterIdPath());

        if (clusterId.isEmpty()) {
            log.debug("Cluster id is not present in the path of the requested endpoint '{}'", request.getRequestURI());
            return true;
        }

        Optional<StorageVersion> clusterStorageVersion = storageVersionProvider.get(clusterId.get());
        // A cluster with no resolvable version is let through rather than blocked.
        if (clusterStorageVersion.isEmpty()) {
            log.debug("Cluster [{}] does not support any storage versions. The request will proceed, "
                + "but its success is not guaranteed", clusterId);
            return true;
        }

        // Set.of throws IllegalArgumentException if the annotation lists the same version twice.
        var supportedEndpointVersions = Set.of(annotation.version());

        if (!supportedEndpointVersions.contains(clusterStorageVersion.get())) {
            final String errMsg = String.format("The endpoint '%s' requires version %s, whereas the cluster [%d] "
                    + "is running version [%s]",
                request.getRequestURI(),
                supportedEndpointVersions,
                clusterId.get(),
                clusterStorageVersion.get());
            log.error(errMsg);
            // The exception propagates out of preHandle, so the handler method never runs.
            throw new IllegalArgumentException(errMsg);
        }

        log.debug("Endpoint '{}' is compatible with the cluster [{}]. Endpoint supported version: {}; "
                + "Cluster supported version: [{}]",
            request.getRequestURI(), clusterId, supportedEndpointVersions, clusterStorageVersion.get());
        return true;
    }

    @SuppressWarnings("unchecked")
    private Optional<Integer> extractClusterId(HttpServletRequest request, String clusterIdPath) {
        // Spring stores the matched path variables under this request attribute. If the attribute
        // is absent, the result is empty.
        Map<String, String> pathVariables = (Map<String, String>) request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);
        return Optional.ofNullable(pathVariables)
            .map(vars -> vars.get(clusterIdPath))
            .flatMap(clusterId -> {
                try {
                    return Optional.of(Integer.parseInt(clusterId));
                } catch (NumberFormatException nfe) {
                    return Optional.empty();
                }
            });
    }
}
