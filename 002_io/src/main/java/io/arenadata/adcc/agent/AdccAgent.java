/*
 * Starts the agent's data source once Spring reports the application ready, but only after at
 * least one QUERY-role gRPC server is known. The constructor builds the SourceExecutor from the
 * factory, onApplicationEvent polls GrpcServersService and refreshes its backend list each round
 * before calling start, and stop, run by @PreDestroy during context shutdown, halts the same
 * executor.
 */
package io.arenadata.adcc.agent;

import io.arenadata.adcc.agent.factory.ExecutorFactory;
import io.arenadata.adcc.agent.grpc.GrpcServersService;
import io.arenadata.adcc.agent.properties.SourceExecutorProperties;
import io.arenadata.adcc.agent.provider.ClusterArchivedProvider;
import io.arenadata.adcc.agent.service.SourceExecutor;
import io.arenadata.adcc.agent.service.Stoppable;
import io.arenadata.adcc.common.model.role.ServerRole;

import java.util.Objects;

import jakarta.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Service;

@Service
public class AdccAgent implements ApplicationListener<ApplicationReadyEvent>, Stoppable {
    private static final Logger log = LoggerFactory.getLogger(AdccAgent.class);

    private final GrpcServersService grpcServersService;
    private final SourceExecutor sourceExecutor;
    /**
     * Pause in milliseconds between server checks; the wait has no upper bound, so a node with no
     * QUERY server keeps retrying every second.
     */
    private final int initUpdateServersDelay = 1000;

    public AdccAgent(final ExecutorFactory executorFactory,
                     final SourceExecutorProperties sourceExecutorProperties,
                     final ClusterArchivedProvider clusterArchivedProvider,
                     final GrpcServersService grpcServersService) {
        this.grpcServersService = grpcServersService;
        this.sourceExecutor = executorFactory.getSourceExecutor(sourceExecutorProperties, clusterArchivedProvider);
    }

    @Override
    public void onApplicationEvent(ApplicationReadyEvent event) {
        // This loop blocks the thread delivering ApplicationReadyEvent, so the source cannot start
        // before a server is listed.
        while (grpcServersService.getServers(ServerRole.QUERY).isEmpty()) {
            log.info("No [ADCC Registry Service and/or ADCC Backend] servers available. Try again in {} ms", initUpdateServersDelay);
            try {
                // Refresh the backend server list before the next check
                grpcServersService.updateBackendServers();
                Thread.sleep(initUpdateServersDelay);
            } catch (InterruptedException e) {
                // An interrupt ends the wait by propagating out of the listener, and the executor
                // is then never started.
                throw new RuntimeException(e);
            }
        }
        log.info("ADCC Registry Service and ADCC Backend server are available now");

        log.info("Start ADCC Agent...");
        sourceExecutor.start();
        log.info("ADCC Agent started.");
    }

    @Override
    @PreDestroy
    public void stop() {
        if (Objects.nonNull(sourceExecutor)) {
            sourceExecutor.stop();
        }
    }
}
