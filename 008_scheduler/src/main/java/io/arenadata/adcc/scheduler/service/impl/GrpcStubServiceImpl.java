/*
 * Maintains gRPC stubs for discovery servers and for query-role update servers, and lets callers
 * run a call on the first update server that answers. The constructor builds discovery stubs from
 * a comma-separated target list and probes them, then fills the update-service map. updateStubs
 * later probes the discovery stubs again and refreshes the update-service stubs from the current
 * server list. The three maps are shared between these methods.
 */
package io.arenadata.adcc.scheduler.service.impl;

import ADBCC.AdccUpdateServiceGrpc;
import ADBCC.discovery.DiscoveryModel;

import com.google.protobuf.Empty;

import io.arenadata.adcc.common.model.role.ServerRole;
import io.arenadata.adcc.scheduler.factory.GrpcStubFactory;
import io.arenadata.adcc.scheduler.service.GrpcStubService;
import io.arenadata.discovery.RegistryApplicationServiceGrpc;
import io.arenadata.grpc.components.AdccServerProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class GrpcStubServiceImpl implements GrpcStubService {
    /**
     * Every discovery stub the factory could create, healthy or not; kept so later refreshes can
     * check failed ones again.
     */
    private final Map<String, RegistryApplicationServiceGrpc.RegistryApplicationServiceBlockingStub> eurekaStubs =
            new HashMap<>();
    /**
     * Subset of discovery stubs that passed their latest health check.
     */
    private final Map<String, RegistryApplicationServiceGrpc.RegistryApplicationServiceBlockingStub> availableEurekaStubs =
            new HashMap<>();
    /**
     * Update-service stubs keyed by server target; an entry is removed when its health check
     * fails.
     */
    private final Map<String, AdccUpdateServiceGrpc.AdccUpdateServiceBlockingStub> adccUpdateServiceStubs =
            new HashMap<>();

    private final GrpcStubFactory<RegistryApplicationServiceGrpc.RegistryApplicationServiceBlockingStub> discoveryFactory;
    private final GrpcStubFactory<AdccUpdateServiceGrpc.AdccUpdateServiceBlockingStub> adccUpdateServiceFactory;
    private final AdccServerProvider adccServerProvider;

    public GrpcStubServiceImpl(@Value("${eureka.grpc.targets}") String eurekaTargets,
                               AdccServerProvider adccServerProvider,
                               GrpcStubFactory<RegistryApplicationServiceGrpc.RegistryApplicationServiceBlockingStub> discoveryFactory,
                               GrpcStubFactory<AdccUpdateServiceGrpc.AdccUpdateServiceBlockingStub> adccUpdateServiceFactory) {

        this.discoveryFactory = discoveryFactory;
        this.adccUpdateServiceFactory = adccUpdateServiceFactory;
        this.adccServerProvider = adccServerProvider;
        // Targets are trimmed, so "a:1, b:2" gives keys "a:1" and "b:2"; a stub whose first health
        // check throws is kept only in eurekaStubs.
        Arrays.stream(eurekaTargets.split(","))
                .forEach(target -> {
                    var trimTarget = target.trim();
                    discoveryFactory.get(target.trim()).ifPresent(stub -> {
                        eurekaStubs.put(trimTarget, stub);
                        try {
                            stub.healthCheck(Empty.getDefaultInstance());
                            availableEurekaStubs.put(trimTarget, stub);
                        } catch (Exception e) {
                            log.error(e.getMessage(), e);
                        }
                    });
                });
        updateServiceStubs();
    }

    @Override
    public <T> Optional<T> execute(Function<AdccUpdateServiceGrpc.AdccUpdateServiceBlockingStub, T> func) {
        // Tries stubs in map order and stops at the first non-null result; an exception or a null
        // result moves on to the next stub, and an empty Optional means that none answered.
        return adccUpdateServiceStubs.values()
                .stream()
                .map(stub -> {
                    try {
                        return func.apply(stub);
                    } catch (Exception e) {
                        log.debug(e.getMessage(), e);
                        return null;
                    }
                }).filter(Objects::nonNull)
                .findFirst();
    }

    @Override
    public synchronized void updateStubs() {
        // health checks run in parallel, puts into the HashMap are done one at a time
        eurekaStubs.entrySet().parallelStream()
                .filter(entry -> discoveryFactory.healthCheck(entry.getValue()))
                .forEachOrdered(entry -> availableEurekaStubs.put(entry.getKey(), entry.getValue()));

        // Runs a second health check on the available stubs and drops any that fail, including
        // ones added just above.
        availableEurekaStubs.values()
                .removeIf(stub -> !discoveryFactory.healthCheck(stub));

        updateServiceStubs();
    }

    private void updateServiceStubs() {
        updateAdccServiceStubs(eurekaStubs.values());
    }

    /**
     * Adds stubs only for targets not yet present, using the factory's checked create, then drops
     * any stored stub that fails a health check; a stub whose target has left the list stays while
     * it remains healthy.
     */
    private <T> void updateStubs(Collection<String> targets, Map<String, T> stubMap, GrpcStubFactory<T> factory) {
        targets.stream()
                .filter(target -> !stubMap.containsKey(target))
                .forEach(target -> factory.getWithCheck(target)
                        .ifPresent(stub -> stubMap.put(target, stub))
                );

        stubMap.values().removeIf(stub -> !factory.healthCheck(stub));
    }

    private void updateAdccServiceStubs(Collection<RegistryApplicationServiceGrpc.RegistryApplicationServiceBlockingStub> eurekaStubs) {
        updateStubs(getAdccServiceTargets(), adccUpdateServiceStubs, adccUpdateServiceFactory);
    }

    private Collection<String> getAdccServiceTargets() {
        // Keeps only servers whose role list contains the QUERY role name; the set removes
        // duplicate targets.
        return this.adccServerProvider.getComponents()
                .stream()
                .filter(backendServer -> backendServer.getRolesList().contains(ServerRole.QUERY.name()))
                .map(DiscoveryModel.BackendServer::getTarget)
                .collect(Collectors.toUnmodifiableSet());
    }
}
