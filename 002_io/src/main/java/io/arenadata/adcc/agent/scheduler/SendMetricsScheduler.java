/*
 * Calls the gRPC client's send on its own thread, delay milliseconds after each previous call has
 * ended.
 */
package io.arenadata.adcc.agent.scheduler;

import io.arenadata.adcc.agent.grpc.GrpcClient;

/**
 * Sends what the gRPC client has queued every delay milliseconds.
 */
public class SendMetricsScheduler extends AbstractScheduler {

    public SendMetricsScheduler(final GrpcClient grpcClient, int delay) {
        super(grpcClient::send, delay, SendMetricsScheduler.class.getSimpleName());
    }
}
