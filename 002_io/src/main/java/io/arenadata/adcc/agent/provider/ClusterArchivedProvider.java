/*
 * Caches whether this agent's cluster is archived. update() asks the QUERY-role gRPC servers, and
 * get() returns the last stored answer without a network call. The request is built once from the
 * hashed cluster name and reused on every update.
 */
package io.arenadata.adcc.agent.provider;

import ADBCC.adccService.AdccServiceModel;

import io.arenadata.adcc.agent.grpc.GrpcServersService;
import io.arenadata.adcc.agent.properties.AdccAgentProperties;
import io.arenadata.adcc.common.model.role.ServerRole;
import io.arenadata.adcc.common.util.StringUtil;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ClusterArchivedProvider {
    private static final Logger logger = LoggerFactory.getLogger(ClusterArchivedProvider.class);

    /**
     * Volatile so that get() on other threads sees what update() last wrote; it stays false until
     * a server answers.
     */
    private volatile boolean isArchived = false;
    private final GrpcServersService grpcServersService;
    private final AdccServiceModel.ClusterArchivedRequest request;

    public ClusterArchivedProvider(final GrpcServersService grpcServersService,
                                   final AdccAgentProperties properties) {
        this.grpcServersService = grpcServersService;
        this.request = AdccServiceModel.ClusterArchivedRequest.newBuilder()
                .setCluster(StringUtil.getHashcodeFromLowerCaseString(properties.getClusterName()))
                .build();
    }

    public boolean get() {
        return this.isArchived;
    }

    public void update() {
        try {
            // findAny short-circuits, so servers after the first successful answer are not asked;
            // a failing server is logged, removed from the service and yields null, which the
            // filter drops.
            final var result = grpcServersService.getServers(ServerRole.QUERY).stream().map(server -> {
                try {
                    return server.getBlockStub().isArchived(request).getIsArchived();
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    grpcServersService.remove(server);
                    return null;
                }
            }).filter(Objects::nonNull).findAny();

            if (result.isPresent()) {
                isArchived = result.get();
            } else {
                logger.error("Can't get active queries");
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
