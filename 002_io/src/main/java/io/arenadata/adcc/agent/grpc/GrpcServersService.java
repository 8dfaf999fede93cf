/*
 * Server registry that GrpcClient reads on every attempt and reports failing servers to.
 */
package io.arenadata.adcc.agent.grpc;

import io.arenadata.adcc.agent.dto.ServerDto;
import io.arenadata.adcc.common.model.role.ServerRole;

import java.util.List;

/**
 * The collector servers (001) the agent sends to, by role.
 */
public interface GrpcServersService {
    /**
     * GrpcClient copies the returned list before picking from it and treats an empty list as no
     * server for the role.
     */
    List<ServerDto> getServers(ServerRole role);

    /**
     * Drops the server if it no longer answers a health check.
     */
    void remove(ServerDto serverDto);

    /**
     * Reads the registered servers again and connects to the new ones.
     */
    void updateBackendServers();
}
