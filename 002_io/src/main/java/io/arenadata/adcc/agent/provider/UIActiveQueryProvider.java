/*
 * Holds the latest set of active query ids fetched from a QUERY-role server so that readers get a
 * ready snapshot. update asks the servers in turn and parses each label of the form tmid-ssid-ccnt
 * into a QueryId. The first successful reply replaces the snapshot atomically. get returns the
 * last snapshot. Servers whose call fails are removed from the service.
 */
package io.arenadata.adcc.agent.provider;

import ADBCC.adccService.AdccServiceModel;
import ADBCC.agent.QueryId;

import io.arenadata.adcc.agent.grpc.GrpcServersService;
import io.arenadata.adcc.common.model.role.ServerRole;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIActiveQueryProvider {
    private static final Logger logger = LoggerFactory.getLogger(UIActiveQueryProvider.class);

    /**
     * Starts empty, so get before the first successful update returns an empty list rather than
     * null.
     */
    private final AtomicReference<Collection<QueryId>> activeQueries = new AtomicReference<>(Collections.emptyList());

    private final GrpcServersService grpcServersService;
    private final AdccServiceModel.ActiveQueriesRequest request;

    public UIActiveQueryProvider(final GrpcServersService grpcServersService, int cluster) {
        this.grpcServersService = grpcServersService;
        // Built once and reused by every update, since only the cluster is set.
        this.request = AdccServiceModel.ActiveQueriesRequest.newBuilder().setCluster(cluster).build();
    }

    public Collection<QueryId> get() {
        return activeQueries.get();
    }

    public void update() {
        // findAny short-circuits, so servers after the first successful one are normally not
        // called.
        Optional<Set<QueryId>> result = grpcServersService.getServers(ServerRole.QUERY).stream()
                .map(it -> {
                    try {
                        return it.getBlockStub().getActiveQueries(request)
                                .getLabelsList().stream().map(label -> {
                                    // For example, "12-345-6" gives tmid 12, ssid 345 and ccnt 6.
                                    // A label with too few parts or a non-number throws, and the
                                    // catch below drops that whole server.
                                    String[] ids = label.split("-");
                                    return QueryId.newBuilder()
                                            .setTmid(Integer.parseInt(ids[0]))
                                            .setSsid(Integer.parseInt(ids[1]))
                                            .setCcnt(Integer.parseInt(ids[2]))
                                            .build();
                                }).collect(Collectors.toSet());
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                        // The failing server is removed, so later updates no longer ask it.
                        grpcServersService.remove(it);
                        // null marks the failure and is filtered out next.
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .findAny();

        if (result.isPresent()) {
            activeQueries.set(result.get());
        } else {
            // The previous snapshot is kept, including when no QUERY servers are registered.
            logger.error("Can't get active queries");
        }

    }
}
