/*
 * Keeps a registry of gRPC backend servers grouped by ServerRole and discards servers that fail a
 * health check. updateBackendServers reads the discovered servers from AdccServerProvider and
 * indexes the current entries by target. For each discovered server that is new or has a changed
 * instance id, it drops the old entry, opens new stubs, health-checks them and files the server
 * under each of its roles. remove takes a server out only when its health check fails, then shuts
 * its channel down. Every access to serversMap holds that map's monitor. Servers missing from a
 * later discovery list stay registered until remove drops them.
 */
package io.arenadata.adcc.agent.grpc.impl;

import ADBCC.discovery.DiscoveryModel;

import com.google.protobuf.Empty;
import com.google.protobuf.ProtocolStringList;

import io.arenadata.adcc.agent.dto.ServerDto;
import io.arenadata.adcc.agent.factory.GrpcStubFactory;
import io.arenadata.adcc.agent.grpc.GrpcServersService;
import io.arenadata.adcc.agent.properties.GrpcServersServiceProperties;
import io.arenadata.adcc.common.model.role.ServerRole;
import io.arenadata.grpc.ManagedChannelFactory;
import io.arenadata.grpc.components.AdccServerProvider;
import io.grpc.ManagedChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class GrpcServersServiceImpl implements GrpcServersService {
    private static final Logger log = LoggerFactory.getLogger(GrpcServersServiceImpl.class);
    private static final String REMOVE_SERVER_INFO_MESSAGE = "Removed server: {}";

    private final AdccServerProvider adccServerProvider;
    /**
     * Holds an empty list for every ServerRole from the start, so get(role) never returns null for
     * an enum constant. One ServerDto object can sit in several lists when it has several roles.
     */
    private final Map<ServerRole, List<ServerDto>> serversMap = Arrays.stream(ServerRole.values())
            .collect(Collectors.toMap(Function.identity(), role -> new ArrayList<>()));
    private final GrpcServersServiceProperties properties;
    private final GrpcStubFactory grpcStubFactory;

    public GrpcServersServiceImpl(final GrpcServersServiceProperties properties,
                                  final ManagedChannelFactory managedChannelFactory,
                                  final AdccServerProvider adccServerProvider) {
        this.properties = properties;
        // The stub factory is built here from the injected channel factory, not injected itself.
        this.grpcStubFactory = new GrpcStubFactory(managedChannelFactory);
        this.adccServerProvider = adccServerProvider;
    }

    @Override
    public List<ServerDto> getServers(ServerRole role) {
        // Returns a copy taken under the serversMap lock, so reading it cannot overlap with updates.
        synchronized (serversMap) {
            return new ArrayList<>(serversMap.get(role));
        }
    }

    @Override
    public void remove(ServerDto serverDto) {
        try {
            // An AtomicBoolean lets the lambda below set a flag, since captured locals must be
            // effectively final.
            AtomicBoolean deleted = new AtomicBoolean();
            synchronized (serversMap) {
                // Only servers still registered under some role are checked; one that was never
                // added or is already gone is ignored.
                if (serversMap.values().stream().flatMap(Collection::stream).anyMatch(serverDto::equals)) {
                    try {
                        // The health check runs while the lock is held, so other registry calls
                        // can wait up to this 15-second deadline.
                        serverDto.getBlockStub()
                                .withDeadlineAfter(15, TimeUnit.SECONDS)
                                .healthCheck(Empty.getDefaultInstance());
                    } catch (Exception e) {
                        // The server is taken out of every role list because the same object can
                        // be registered under several roles; a passing health check leaves it
                        // everywhere.
                        serversMap.values().forEach(servers -> {
                            if (servers.remove(serverDto)) {
                                deleted.set(true);
                            }
                        });
                    }
                }
            }
            // The channel shutdown and log happen outside the lock, and only when this call itself
            // removed the server.
            if(deleted.get()) {
                ((ManagedChannel) serverDto.getStub().getChannel()).shutdown();
                log.info(REMOVE_SERVER_INFO_MESSAGE, serverDto);
            }
        } catch (Exception e) {
            log.error("Error while removing server {}", serverDto, e);
        }
    }

    @Override
    public void updateBackendServers() {
        try {
            // receive
            Collection<DiscoveryModel.BackendServer> backendServers = adccServerProvider.getComponents();
            synchronized (serversMap){
                // get
                Map<String, ServerDto> existServers = serversMap.values().stream()
                        .flatMap(Collection::stream)
                        .distinct()
                        .collect(Collectors.toMap(ServerDto::getTarget, Function.identity()));
                // update
                backendServers.forEach(backendServer -> updateBackendServer(backendServer, existServers.get(backendServer.getTarget())));
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * existServer is null when the discovered target has no entry yet.
     */
    private void updateBackendServer(DiscoveryModel.BackendServer backendServer, ServerDto existServer) {
        // hasn't changes
        if (existServer != null && Objects.equals(existServer.getInstanceId(), backendServer.getId())) {
            // The instance id is unchanged, so the existing stubs are kept and no health check is
            // made.
            return;
        }
        // Roles are parsed before the old entry is removed, so a bad role name leaves the previous
        // server registered. After removal, any failure to build or check the new stubs leaves
        // this target with no entry until a later update succeeds.
        try {
            // An unknown role name throws from valueOf here and skips only this server.
            Set<ServerRole> roles = getRolesFromString(backendServer.getRolesList());
            // remove old server
            removeServer(existServer);
            // create new
            ServerDto addedServer = grpcStubFactory.getAdccServiceStubs(backendServer.getTarget(), properties.getGrpcTimeout(), properties.getGrpcRetryCount())
                    .map(stubsDto -> new ServerDto(backendServer.getTarget(), stubsDto.getStub(), stubsDto.getBlockingStub(), backendServer.getId()))
                    .orElseThrow(Exception::new);
            // On a failed check, the new channel is shut down before rethrowing so it is not left
            // open; the outer catch logs the target as unavailable.
            try {
                addedServer.getBlockStub().healthCheck(Empty.getDefaultInstance());
            } catch (Exception e) {
                ((ManagedChannel) addedServer.getStub().getChannel()).shutdown();
                throw e;
            }
            // roles is a Set, and the contains check stops a second copy if the list already holds
            // an equal server. An empty role list registers the server nowhere, yet it is still
            // logged as added.
            roles.forEach(role -> {
                if (!serversMap.get(role).contains(addedServer)) {
                    serversMap.get(role).add(addedServer);
                }
            });
            log.info("Added server: {}", addedServer.getTarget());
        } catch (Exception e) {
            log.warn("Registered server {} isn't available", backendServer.getTarget(), e);
        }
    }

    /**
     * A null argument means there was no previous entry for this target.
     */
    private void removeServer(ServerDto serverDto) {
        if (serverDto == null) {
            return;
        }
        // The entry is taken out of every role list before the channel is shut down. A shutdown
        // failure is only logged and does not stop the update.
        serversMap.forEach((serverRole, serverDtos) -> serverDtos.remove(serverDto));
        try {
            log.info(REMOVE_SERVER_INFO_MESSAGE, serverDto);
            ((ManagedChannel) serverDto.getStub().getChannel()).shutdown();
        } catch (Exception e) {
            log.error("Error while removing server {}", serverDto, e);
        }
    }

    /**
     * Each name is trimmed, then matched case-sensitively by valueOf, which throws
     * IllegalArgumentException for an unknown name. Repeated names collapse into one role.
     */
    private Set<ServerRole> getRolesFromString(ProtocolStringList roles) {
        return roles.stream().map(r -> ServerRole.valueOf(r.trim())).collect(Collectors.toSet());
    }
}
