/*
 * Chooses the handler for a cluster's metric request. At construction each injected handler is
 * expanded into one entry per supported storage version, keyed by version and metric type.
 * getHandler finds the cluster's version through versionProvider and then looks up that key.
 */
package io.arenadata.adcc.ui.resourcegroups.metrics;

import io.arenadata.common.StorageVersion;
import io.arenadata.common.StorageVersionProvider;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.data.util.Pair;
import org.springframework.stereotype.Component;

@Component
public class ResourceGroupMetricHandlerProvider {

    private final StorageVersionProvider versionProvider;
    private final Map<Pair<StorageVersion, ResourceGroupMetricType>, ResourceGroupMetricHandler> handlers;

    public ResourceGroupMetricHandlerProvider(
            StorageVersionProvider versionProvider,
            Collection<ResourceGroupMetricHandler> metricHandlers
    ) {
        this.versionProvider = versionProvider;
        // Pair.toMap collects with Collectors.toMap, so two handlers that claim the same version
        // and type make construction fail with an IllegalStateException.
        this.handlers = metricHandlers.stream()
                .flatMap(this::getData)
                .collect(Pair.toMap());
    }

    private Stream<Pair<Pair<StorageVersion, ResourceGroupMetricType>, ResourceGroupMetricHandler>> getData(
            ResourceGroupMetricHandler handler
    ) {
        return handler.getSupportedVersions()
                .stream()
                .map(version -> Pair.of(Pair.of(version, handler.getType()), handler));
    }

    public Optional<ResourceGroupMetricHandler> getHandler(int clusterId, ResourceGroupMetricType metricType) {
        // The result is empty when the cluster's version is unknown or no handler is registered
        // for that pair, because map turns the null from handlers::get into an empty Optional.
        return versionProvider.get(clusterId)
                .map(version -> Pair.of(version, metricType))
                .map(handlers::get);
    }

}
