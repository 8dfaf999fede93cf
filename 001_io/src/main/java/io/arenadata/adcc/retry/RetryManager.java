/*
 * Contract for running an operation asynchronously under a named resilience4j retry policy.
 */
package io.arenadata.adcc.retry;

import io.github.resilience4j.retry.RetryConfig;

import java.util.concurrent.CompletionStage;

public interface RetryManager {
    CompletionStage<Void> tryToRunAsync(String name, RetryConfig config, Runnable operation);
}
