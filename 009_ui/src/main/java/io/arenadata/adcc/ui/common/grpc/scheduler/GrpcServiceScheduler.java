/*
 * Periodically refreshes the reachable stubs of every injected GrpcRegistryService bean, in
 * parallel, on a fixed delay read from eureka.grpc.update-available-delay.
 */
package io.arenadata.adcc.ui.common.grpc.scheduler;

import io.arenadata.adcc.ui.common.grpc.service.GrpcRegistryService;

import java.util.Collection;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
@RequiredArgsConstructor
public class GrpcServiceScheduler {
    private static final Logger log = LoggerFactory.getLogger(GrpcServiceScheduler.class);

    private final Collection<GrpcRegistryService<?>> services;

    @Scheduled(fixedDelayString = "${eureka.grpc.update-available-delay}")
    public void scheduleExecute() {
        try {
            services
                .parallelStream()
                .forEach(GrpcRegistryService::updateStubs);
        } catch (Exception e) {
            // A failure in any service's refresh is logged here instead of propagating out of the
            // scheduled method.
            log.error(e.getMessage(), e);
        }
    }
}
