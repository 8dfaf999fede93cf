/*
 * Turns source executor properties into a SocketExecutor that reads from two Unix domain sockets.
 * Only the source "ujni" is supported. For it, one fixed worker pool is shared by two UlpConsumer
 * instances, one for the ULP socket and one for the node-metric socket, each under its own thread
 * name and both fed the same message handlers and archive provider. Every call builds a new pool
 * and new consumers.
 */
package io.arenadata.adcc.agent.factory;

import io.arenadata.adcc.agent.enums.ThreadNames;
import io.arenadata.adcc.agent.properties.SourceExecutorProperties;
import io.arenadata.adcc.agent.provider.ClusterArchivedProvider;
import io.arenadata.adcc.agent.service.SourceExecutor;
import io.arenadata.adcc.agent.service.impl.SocketExecutor;
import io.arenadata.adcc.agent.ulp.MessageHandler;
import io.arenadata.adcc.agent.ulp.UlpServer;
import io.arenadata.adcc.agent.ulp.jni.SocketParam;
import io.arenadata.adcc.agent.ulp.jni.UdsService;
import io.arenadata.adcc.agent.ulp.jni.UlpConsumer;
import io.arenadata.adcc.agent.utils.AdccThreadFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ExecutorFactory {

    /**
     * Process-wide singleton from which the SocketExecutor creates its named threads.
     */
    private final ThreadFactory threadFactory = ThreadFactory.getInstance();
    /**
     * All MessageHandler beans injected by Spring, handed as one collection to both consumers.
     */
    private final Collection<MessageHandler> messageHandlers;

    public SourceExecutor getSourceExecutor(final SourceExecutorProperties properties,
                                            final ClusterArchivedProvider clusterArchivedProvider) {
        // Calls equals on the configured value, so a null source throws NullPointerException, and
        // any value other than "ujni" reaches the IllegalArgumentException below.
        if (properties.getSource().equals("ujni")) {
            ExecutorService workers = getExecutorService(properties.getWorkerPoolSize());

            String socketFolder = properties.getSocketFolder();
            String ulpServerSocketName = properties.getUlpSocketName();
            String nodeMetricSocketName = properties.getNodeMetricSocketName();

            // Both sockets live in the same folder and differ only by socket name and thread name.
            return new SocketExecutor(Arrays.<UlpServer>asList(
                    new UlpConsumer(new UdsService(new SocketParam(socketFolder, ulpServerSocketName)),
                            clusterArchivedProvider, workers, ThreadNames.ULP_SERVER, messageHandlers),
                    new UlpConsumer(new UdsService(new SocketParam(socketFolder, nodeMetricSocketName)),
                            clusterArchivedProvider, workers, ThreadNames.NODE_METRIC_SERVER, messageHandlers)
            ), threadFactory);
        }
        throw new IllegalArgumentException("main(): Unknown source type: " + properties.getSource());
    }

    /**
     * Fixed-size pool of workerPoolSize threads made by AdccThreadFactory, shared by both
     * consumers.
     */
    private static ExecutorService getExecutorService(int workerPoolSize) {
        return Executors.newFixedThreadPool(workerPoolSize, new AdccThreadFactory("ulp.server"));
    }
}
