/*
 * Provides the grpcExecutorService pool with a fixed number of threads taken from
 * GrpcProperties.getWorkerPoolSize, created by AdccThreadFactory with the configured thread name;
 * a pool size below 1 makes Executors.newFixedThreadPool throw IllegalArgumentException at
 * startup.
 */
package io.arenadata.adcc.agent.configuration;

import io.arenadata.adcc.agent.properties.GrpcProperties;
import io.arenadata.adcc.agent.utils.AdccThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GrpcExecutorServiceConfiguration {

    @Bean("grpcExecutorService")
    public ExecutorService getExecutorService(GrpcProperties grpcProperties) {
        return Executors.newFixedThreadPool(grpcProperties.getWorkerPoolSize(),
            new AdccThreadFactory(grpcProperties.getThreadName()));
    }
}
