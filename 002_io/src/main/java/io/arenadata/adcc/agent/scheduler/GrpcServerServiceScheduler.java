/*
 * Runs updateBackendServers from the servers service on the scheduler's own thread, delay
 * milliseconds after the end of each previous run.
 */
package io.arenadata.adcc.agent.scheduler;

import io.arenadata.adcc.agent.grpc.GrpcServersService;

/**
 * Refreshes the list of collector servers every delay milliseconds.
 */
public class GrpcServerServiceScheduler extends AbstractScheduler {

    public GrpcServerServiceScheduler(final GrpcServersService grpcServersService, long delay) {
        super(grpcServersService::updateBackendServers, (int) delay, GrpcServerServiceScheduler.class.getSimpleName());
    }
}
