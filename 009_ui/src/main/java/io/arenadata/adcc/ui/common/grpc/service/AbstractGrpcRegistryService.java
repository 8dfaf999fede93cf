/*
 * Builds the configured gRPC stubs once from a comma-separated target list and keeps a second map
 * of the stubs that passed their latest health check. updateStubs drops available stubs that now
 * fail the check and adds back configured ones that pass. execute runs a call on a copy of the
 * available stubs and returns the first non-null result. Both paths lock on availableStubs, so a
 * call never sees the map half-refreshed. Subclasses supply only the health check.
 */
package io.arenadata.adcc.ui.common.grpc.service;

import io.arenadata.adcc.ui.common.grpc.factory.GrpcStubFactory;
import io.grpc.StatusRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractGrpcRegistryService<T> implements GrpcRegistryService<T> {

    private static final Logger log = LoggerFactory.getLogger(AbstractGrpcRegistryService.class);

    private final GrpcStubFactory<T> grpcStubFactory;
    /**
     * Every stub the factory could build, keyed by trimmed target; it is not changed after
     * construction.
     */
    private final Map<String, T> stubs;
    /**
     * Starts empty, so execute yields an empty Optional until the first updateStubs has run.
     */
    private final Map<String, T> availableStubs = new HashMap<>();

    protected AbstractGrpcRegistryService(GrpcStubFactory<T> grpcStubFactory, String targets) {
        this.grpcStubFactory = grpcStubFactory;
        // Set.of rejects duplicate elements, so a target written twice with identical text makes
        // construction throw.
        stubs = getStubs(Set.of(targets.split(",")));
    }

    @Override
    public <O> Optional<O> execute(Function<T, O> func) {
        Collection<T> snapshot;
        synchronized (availableStubs) {
            // Copying under the lock lets the remote calls run without holding it, so a slow call
            // does not block updateStubs.
            snapshot = new ArrayList<>(availableStubs.values());
        }
        // Stubs are tried one by one in map order, and the stream stops at the first non-null
        // result. A stub whose call throws or returns null is skipped, and the result is empty if
        // none succeeds.
        return snapshot.stream()
                .map(stub -> {
                    try {
                        return func.apply(stub);
                    } catch (StatusRuntimeException ignored) {
                        // unavailable stub, try the next one
                    } catch (Exception e) {
                        log.debug(e.getMessage(), e);
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .findAny();
    }

    @Override
    public void updateStubs() {
        synchronized (availableStubs) {
            // Stubs that were available but whose health check now throws are removed.
            availableStubs.values().removeIf(stub -> {
                try {
                    healthCheck(stub);
                    return false;
                } catch (Exception e) {
                    return true;
                }
            });

            // Configured stubs not currently available are checked, including ones removed just
            // above, and each that passes is added.
            stubs.entrySet().stream()
                    .filter(entry -> !availableStubs.containsKey(entry.getKey()))
                    .filter(entry -> {
                        try {
                            healthCheck(entry.getValue());
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    })
                    .forEach(entry -> availableStubs.put(entry.getKey(), entry.getValue()));
        }
    }

    protected abstract void healthCheck(T stub);

    /**
     * A target for which the factory returns an empty Optional is left out of the map.
     */
    private Map<String, T> getStubs(Collection<String> targets) {
        Map<String, T> result = new HashMap<>();
        targets.stream()
                .distinct()
                .map(String::trim)
                .forEach(target -> grpcStubFactory.get(target)
                        .ifPresent(stub -> result.put(target, stub)));
        return result;
    }
}
