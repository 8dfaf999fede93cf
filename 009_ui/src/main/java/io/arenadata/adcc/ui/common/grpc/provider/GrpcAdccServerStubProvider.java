/*
 * Keeps a map from server target to blocking stub for the Adcc update service and runs each call
 * against the first stub that answers. updateStubs() adds stubs for targets from the
 * AdccServerProvider that are not yet mapped. It then health-checks every stub and removes any
 * that fails, shutting down its channel. execute() tries the stubs one by one until one gives a
 * non-null result. Both methods are synchronized on the instance, so a refresh and a call never
 * touch the map at once. The constructor runs the first refresh.
 */
package io.arenadata.adcc.ui.common.grpc.provider;

import static io.grpc.Status.INTERNAL;
import static java.util.Optional.ofNullable;

import ADBCC.AdccUpdateServiceGrpc.AdccUpdateServiceBlockingStub;
import ADBCC.discovery.DiscoveryModel;

import com.google.protobuf.Empty;

import io.arenadata.adcc.ui.common.grpc.factory.GrpcStubFactory;
import io.arenadata.adcc.ui.common.grpc.service.GrpcRegistryService;
import io.arenadata.grpc.components.AdccServerProvider;
import io.grpc.ManagedChannel;
import io.grpc.StatusRuntimeException;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class GrpcAdccServerStubProvider implements GrpcRegistryService<AdccUpdateServiceBlockingStub> {
    @Getter
    private final AdccServerProvider adccServerProvider;
    @Getter
    private final GrpcStubFactory<AdccUpdateServiceBlockingStub> grpcStubFactory;
    /**
     * Keyed by target string and changed only by updateStubs(). The Lombok getter returns this
     * live map itself.
     */
    @Getter
    private final Map<String, AdccUpdateServiceBlockingStub> availableStubs;

    public GrpcAdccServerStubProvider(AdccServerProvider adccServerProvider,
                                      final GrpcStubFactory<AdccUpdateServiceBlockingStub> grpcStubFactory) {
        this.adccServerProvider = adccServerProvider;
        this.grpcStubFactory = grpcStubFactory;
        this.availableStubs = new HashMap<>();
        // Filling the map here makes execute() usable as soon as the bean exists. An exception
        // from the provider during this call fails construction.
        updateStubs();
    }

    @Override
    public synchronized <O> Optional<O> execute(final Function<AdccUpdateServiceBlockingStub, O> func) {
        // Stubs are tried in HashMap iteration order. Because the stream is lazy, stubs after the
        // first non-null result are not called. If every stub fails, or func returns null each
        // time, the result is empty.
        return availableStubs.values().stream()
            .map(stub -> {
                try {
                    return func.apply(stub);
                } catch (StatusRuntimeException e) {
                    // An INTERNAL status ends the whole search by throwing, using the server's
                    // description or "Internal error". Any other status, such as UNAVAILABLE,
                    // moves on to the next stub.
                    if (INTERNAL.getCode().equals(e.getStatus().getCode())) {
                        throw new IllegalStateException(ofNullable(e.getStatus().getDescription()).orElse("Internal error"));
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    // Other failures are logged only at debug level and treated as "try the next
                    // stub".
                    log.debug(e.getMessage(), e);
                    return null;
                }
            })
            .filter(Objects::nonNull)
            .findFirst();
    }

    @Override
    public synchronized void updateStubs() {
        // Only targets missing from the map get a new stub, so an existing entry keeps its
        // channel. A target the factory cannot build is skipped until the next refresh. Targets
        // the provider no longer lists are not dropped here; only a failed health check removes a
        // stub.
        adccServerProvider.getComponents().stream()
            .map(DiscoveryModel.BackendServer::getTarget)
            .filter(target -> !availableStubs.containsKey(target))
            .forEach(target -> grpcStubFactory.get(target)
                .ifPresent(stub -> availableStubs.put(target, stub)));

        // drop stubs whose server fails the health check and close their channels
        availableStubs.values().removeIf(stub -> {
            try {
                // Every stub is checked, including ones added just above. For example, a new
                // target whose server is down is added and then removed within the same call.
                stub.healthCheck(Empty.getDefaultInstance());
                return false;
            } catch (Exception e) {
                ((ManagedChannel) stub.getChannel()).shutdown();
                // Removing through values() drops the whole map entry, so that target counts as
                // new on the next refresh.
                return true;
            }
        });
    }
}
