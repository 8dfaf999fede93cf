/*
 * Calls GrpcStubService.updateStubs repeatedly, with a fixed delay taken from the
 * application.scheduler.grpc-stub-service-update-ms property.
 */
package io.arenadata.adcc.scheduler.scheduler;

import io.arenadata.adcc.scheduler.service.GrpcStubService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@EnableScheduling
@RequiredArgsConstructor
public class AdccServiceGrpcStubServiceScheduler {
    private final GrpcStubService grpcStubService;

    /**
     * A fixed delay counts from the end of the previous run, so runs do not overlap.
     */
    @Scheduled(fixedDelayString = "${application.scheduler.grpc-stub-service-update-ms}")
    public void scheduleExecute() {
        // Any exception is logged with its stack trace and not rethrown, so it does not leave the
        // scheduled method.
        try {
            grpcStubService.updateStubs();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }
}
