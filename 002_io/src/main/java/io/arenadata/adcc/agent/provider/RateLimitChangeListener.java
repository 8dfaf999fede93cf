/*
 * Callback that receives the new total rate limit when it changes.
 */
package io.arenadata.adcc.agent.provider;

@FunctionalInterface
public interface RateLimitChangeListener {
    void onChange(int rateLimit);
}
