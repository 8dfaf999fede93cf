/*
 * Hands RateLimitProvider.update to AbstractScheduler, together with the delay in milliseconds and
 * this class's simple name.
 */
package io.arenadata.adcc.agent.scheduler;

import io.arenadata.adcc.agent.provider.RateLimitProvider;

public class UpdateRateLimitScheduler extends AbstractScheduler {

    public UpdateRateLimitScheduler(final RateLimitProvider provider, int delayMs) {
        super(provider::update, delayMs, UpdateRateLimitScheduler.class.getSimpleName());
    }

}
