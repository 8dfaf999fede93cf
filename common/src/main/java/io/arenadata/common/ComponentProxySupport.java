/*
 * Routes work to one of several version-specific components, called candidates, according to the
 * storage version a cluster runs. The StorageVersionProvider maps a cluster id to its version, and
 * that version is matched against each candidate's supported versions; the outcome, even when
 * empty, is cached per cluster id for the life of this object. Subclasses use the protected
 * methods to call one cluster's candidate, every candidate, or one candidate per version group of
 * clusters.
 */
package io.arenadata.common;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentProxySupport<D extends StorageVersionDependent> {

    private static final Logger log = LoggerFactory.getLogger(ComponentProxySupport.class);
    private final StorageVersionProvider versionProvider;
    private final Collection<D> candidates;
    private final ConcurrentMap<Integer, Optional<D>> candidatesByCluster = new ConcurrentHashMap<>();

    public Set<StorageVersion> getSupportedVersions() {
        return candidates.stream()
            .map(StorageVersionDependent::getSupportedVersions)
            .flatMap(Collection::stream)
            .collect(Collectors.toSet());
    }

    protected void runForAll(Consumer<D> handler) {
        candidates.forEach(handler);
    }

    protected void runForCluster(int clusterId, Consumer<D> handler) {
        // When a cluster has no version or no candidate, the handler is skipped and only a warning
        // is logged.
        choose(clusterId).ifPresentOrElse(handler, () -> log.warn("There is no target dao for cluster with id {}", clusterId));
    }

    protected <V> Optional<V> applyForCluster(int clusterId, Function<D, V> handler) {
        return choose(clusterId).map(handler);
    }

    protected <V> Collection<V> applyForClusters(Collection<Integer> clusterIds,
                                                 BiFunction<D, Collection<Integer>, Collection<V>> handler) {
        // Example: clusters 1 and 2 run version A and cluster 3 runs B. The handler then runs once
        // with A's candidate and {1, 2} and once with B's candidate and {3}, and the results are
        // joined into one unmodifiable list. Clusters without a version, and versions no candidate
        // supports, add nothing. The key here is a StorageVersion, so the call goes to the
        // uncached overload.
        return versionProvider.splitByVersions(clusterIds).entrySet().stream()
            .flatMap(entry -> choose(entry.getKey())
                .map(candidate -> handler.apply(candidate, entry.getValue()).stream())
                .orElseGet(Stream::empty)
            )
            .toList();
    }

    private Optional<D> choose(int clusterId) {
        // Empty results are cached too, so if a cluster gains a version later, this instance does
        // not resolve it again.
        return candidatesByCluster.computeIfAbsent(clusterId, id -> versionProvider.get(clusterId).flatMap(this::choose));
    }

    private Optional<D> choose(StorageVersion storageVersion) {
        // If several candidates list the same version, findAny may return any one of them.
        return candidates.stream()
            .filter(c -> c.getSupportedVersions().contains(storageVersion))
            .findAny();
    }

    public ComponentProxySupport(StorageVersionProvider versionProvider, Collection<D> candidates) {
        this.versionProvider = versionProvider;
        this.candidates = candidates;
    }
}
