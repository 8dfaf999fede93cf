/*
 * Keeps a map from scheduler target to blocking stub for the scheduler job service and runs each
 * call against the first stub that answers. updateStubs() takes the target strings from the
 * SchedulerServerProvider and adds a stub for each target not yet mapped. It then health-checks
 * every stub and evicts any that fails, shutting down its channel. execute() walks the stubs until
 * one gives a non-null result. Both methods are synchronized on the instance, so refreshes and
 * calls are serialized. The constructor runs the first refresh.
 */
package io.arenadata.adcc.ui.common.grpc.provider;

import static io.grpc.Status.INTERNAL;
import static java.util.Optional.ofNullable;

import ADBCC.SchedulerJobServiceGrpc;

import com.google.protobuf.Empty;

import io.arenadata.adcc.ui.common.grpc.factory.GrpcStubFactory;
import io.arenadata.adcc.ui.common.grpc.service.GrpcRegistryService;
import io.arenadata.grpc.components.SchedulerServerProvider;
import io.grpc.ManagedChannel;
import io.grpc.StatusRuntimeException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class GrpcSchedulerServiceStubProvider implements GrpcRegistryService<SchedulerJobServiceGrpc.SchedulerJobServiceBlockingStub> {
    private final SchedulerServerProvider schedulerServerProvider;
    private final GrpcStubFactory<SchedulerJobServiceGrpc.SchedulerJobServiceBlockingStub> grpcStubFactory;
    /**
     * Keyed by target string; only updateStubs() adds or removes entries.
     */
    private final Map<String, SchedulerJobServiceGrpc.SchedulerJobServiceBlockingStub> availableStubs;

    public GrpcSchedulerServiceStubProvider(final SchedulerServerProvider schedulerServerProvider,
                                            final GrpcStubFactory<SchedulerJobServiceGrpc.SchedulerJobServiceBlockingStub> grpcStubFactory) {
        this.schedulerServerProvider = schedulerServerProvider;
        this.grpcStubFactory = grpcStubFactory;
        this.availableStubs = new HashMap<>();
        // The first refresh runs during construction. If the provider throws here, the object is
        // never created.
        updateStubs();
    }

    @Override
    public synchronized <O> Optional<O> execute(final Function<SchedulerJobServiceGrpc.SchedulerJobServiceBlockingStub, O> proc) {
        // Stubs are tried in HashMap iteration order, and the lazy stream stops at the first
        // non-null result. If every stub fails, or proc returns null for each, the Optional is
        // empty.
        return availableStubs.values().stream()
            .map(stub -> {
                try {
                    return proc.apply(stub);
                } catch (StatusRuntimeException e) {
                    // INTERNAL aborts the search and reports the server's description, or
                    // "Internal error" when there is none. Any other gRPC status just moves on to
                    // the next stub.
                    if (INTERNAL.getCode().equals(e.getStatus().getCode())) {
                        throw new IllegalStateException(ofNullable(e.getStatus().getDescription()).orElse("Internal error"));
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    // Non-gRPC exceptions are logged only at debug level and count as a failed
                    // attempt on this stub.
                    log.debug(e.getMessage(), e);
                    return null;
                }
            })
            .filter(Objects::nonNull)
            .findFirst();
    }

    @Override
    public synchronized void updateStubs() {
        // The provider already gives target strings here, so no mapping step is needed.
        Collection<String> targets = schedulerServerProvider.getComponents();
        // Existing entries are left alone, so a healthy target keeps its stub and channel. A
        // target the factory fails to build is skipped and tried again on the next refresh.
        // Targets missing from the provider's list stay mapped unless their health check fails.
        targets.stream()
            .filter(target -> !availableStubs.containsKey(target))
            .forEach(target -> grpcStubFactory.get(target)
                .ifPresent(stub -> availableStubs.put(target, stub)));

        // drop stubs whose server fails the health check and close their channels
        availableStubs.values().removeIf(stub -> {
            try {
                // Runs a blocking health check on every stub, fresh ones included. A newly added
                // target whose server is down is therefore removed in the same refresh.
                stub.healthCheck(Empty.getDefaultInstance());
                return false;
            } catch (Exception e) {
                ((ManagedChannel) stub.getChannel()).shutdown();
                // Removing through values() deletes the map entry, so the target is rebuilt from
                // scratch on a later refresh.
                return true;
            }
        });
    }
}
