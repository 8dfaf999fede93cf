/*
 * Runs operations asynchronously with resilience4j retries, using one pool of five scheduled
 * threads both for the operation and for timing retry delays. On close it shuts the pool down,
 * waiting up to five seconds before forcing termination.
 */
package io.arenadata.adcc.retry;

import io.arenadata.adcc.common.util.NamedThreadFactory;
import io.github.resilience4j.retry.RetryConfig;
import io.github.resilience4j.retry.RetryRegistry;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
@Slf4j
@Component
public class RetryManagerImpl implements RetryManager, AutoCloseable {
    RetryRegistry retryRegistry;
    ScheduledExecutorService retryExecutor = Executors.newScheduledThreadPool(5, new NamedThreadFactory("retry"));

    @Override
    public CompletionStage<Void> tryToRunAsync(String name, RetryConfig config, Runnable runnable) {
        // Each attempt calls the supplier again, so the runnable is resubmitted to the pool on
        // every retry; the registry keeps one retry per name.
        return retryRegistry.retry(name, config)
            .executeCompletionStage(retryExecutor, () -> CompletableFuture.runAsync(runnable, retryExecutor));
    }

    @Override
    public void close() {
        try {
            shutdownExecutorService(retryExecutor, 5L);
        } catch (InterruptedException e) {
            log.error("Error during retry executor termination", e);
        }
    }

    private void shutdownExecutorService(final ExecutorService executorService,
                                         final Long timeToWaitInSeconds) throws InterruptedException {
        // Skips shutdown when the pool has already terminated.
        if (executorService.isTerminated()) {
            return;
        }
        executorService.shutdown();
        // Tasks still running after the wait are interrupted through shutdownNow; an interrupt
        // during the wait is caught and logged by close.
        if (!executorService.awaitTermination(timeToWaitInSeconds, TimeUnit.SECONDS)) {
            executorService.shutdownNow();
        }
    }
}
