/*
 * start gives each socket server a thread from the ThreadFactory and remembers the threads. stop
 * interrupts them, stops every server and waits for each thread. Both methods lock the instance,
 * so neither sees the list mid-change.
 */
package io.arenadata.adcc.agent.service.impl;

import io.arenadata.adcc.agent.factory.ThreadFactory;
import io.arenadata.adcc.agent.service.SourceExecutor;
import io.arenadata.adcc.agent.ulp.UlpServer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs every socket server in a thread of its own, named after the server.
 */
public class SocketExecutor implements SourceExecutor {
    private static final Logger logger = LoggerFactory.getLogger(SocketExecutor.class);
    /**
     * Bound per thread, so three servers can hold stop for up to 15 seconds.
     */
    private static final long JOIN_TIMEOUT_MS = 5000;

    private final List<UlpServer> servers;
    private final ThreadFactory threadFactory;
    private final List<Thread> threads = new ArrayList<>();

    public SocketExecutor(final List<UlpServer> servers, final ThreadFactory threadFactory) {
        this.servers = servers;
        this.threadFactory = threadFactory;
    }

    @Override
    public synchronized void start() {
        servers.forEach(server -> {
            Thread thread = threadFactory.get(() -> {
                try {
                    server.start();
                } catch (Exception e) {
                    // A failing server ends only its own thread; the others keep running.
                    logger.error("Server {} stopped: {}", server.getThreadName().getName(), e.getMessage(), e);
                }
            }, server.getThreadName());
            threads.add(thread);
            thread.start();
            logger.info("Server {} started", server.getThreadName().getName());
        });
    }

    @Override
    public synchronized void stop() {
        // The receive loops end on interrupt; closing the sockets wakes a blocked receive.
        threads.forEach(Thread::interrupt);
        servers.forEach(UlpServer::stop);
        for (Thread thread : threads) {
            try {
                // A thread still alive after 5000 ms is left running, and the list is cleared all
                // the same.
                thread.join(JOIN_TIMEOUT_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns at once, leaving the remaining threads
                // unjoined and the list uncleared.
                Thread.currentThread().interrupt();
                return;
            }
        }
        threads.clear();
    }
}
