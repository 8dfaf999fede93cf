/*
 * Keeps a map of UI cache gRPC servers, keyed by target, in step with the targets reported by
 * AdccUIServerProvider. update first removes servers no longer reported, shutting down their
 * channels, then creates stubs for new targets through GrpcStubFactory and adds them in one
 * putAll. The map is concurrent so callers such as UIActiveRecordsProviderImpl can iterate or
 * remove entries while an update runs.
 */
package io.arenadata.adcc.provider.impl;

import ADBCC.UI.UICacheServiceGrpc;

import io.arenadata.adcc.dto.GrpcStubsDto;
import io.arenadata.adcc.factory.GrpcStubFactory;
import io.arenadata.adcc.provider.UIServersProvider;
import io.arenadata.adcc.provider.dto.UIServerGrpcDto;
import io.arenadata.grpc.components.AdccUIServerProvider;
import io.grpc.ManagedChannel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AccessLevel;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class UIServersProviderImpl implements UIServersProvider {

    GrpcStubFactory grpcStubFactory;
    int grpcTimeout;
    int retryCount;
    AdccUIServerProvider adccUIServerProvider;
    Map<String, UIServerGrpcDto> servers = new ConcurrentHashMap<>();

    public UIServersProviderImpl(
        GrpcStubFactory grpcStubFactory,
        AdccUIServerProvider adccUIServerProvider,
        @Value("${grpc.timeout}") int grpcTimeout,
        @Value("${grpc.retryCount}") int retryCount
    ) {
        this.adccUIServerProvider = adccUIServerProvider;
        this.grpcStubFactory = grpcStubFactory;
        this.grpcTimeout = grpcTimeout;
        this.retryCount = retryCount;
    }

    @Override
    public Collection<UIServerGrpcDto> get() {
        // Returns the live values view, not a copy, so later additions and removals show through
        // to the caller.
        return servers.values();
    }

    @Override
    public UIServerGrpcDto get(String target) {
        return servers.get(target);
    }

    @Override
    public void remove(String target) {
        try {
            // The cast treats the stub's channel as a ManagedChannel; shutdown releases the
            // connection, and any exception here is only logged.
            Optional.ofNullable(servers.remove(target)).ifPresent(server -> {
                ((ManagedChannel) server.getStub().getChannel()).shutdown();
                log.info("Remove server: {}", target);
            });
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    @Override
    public void update() {
        Collection<String> targets = adccUIServerProvider.getComponents();
        try {
            // Removing entries while streaming the key set works only because the map is a
            // ConcurrentHashMap.
            servers.keySet().stream()
                .filter(target -> !targets.contains(target))
                .forEach(this::remove);

            // New servers collect in a separate map so a target whose stub creation throws is
            // skipped while the rest are still added.
            Map<String, UIServerGrpcDto> addedServers = new HashMap<>();
            targets.stream()
                .filter(target -> !servers.containsKey(target))
                .forEach(target -> {
                    try {
                        GrpcStubsDto<UICacheServiceGrpc.UICacheServiceStub, UICacheServiceGrpc.UICacheServiceBlockingStub> stubs =
                            grpcStubFactory.getUICacheServiceStubs(target, grpcTimeout,
                                retryCount);
                        addedServers.put(target, new UIServerGrpcDto(target, stubs.getStub(), stubs.getBlockingStub()));
                    } catch (Exception e) {
                        log.error(e.getMessage());
                    }
                });

            servers.putAll(addedServers);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }
}
