/*
 * Periodically calls the client's addTransactionCount, at the interval read from property
 * transaction-count.interval, which defaults to 60000 when the property is unset.
 */
package io.arenadata.adcc.agent.scheduler;

import io.arenadata.adcc.agent.grpc.DispatchCacheableAdccClient;
import io.arenadata.adcc.agent.utils.PropertyService;

public class AddTransactionCountScheduler extends AbstractScheduler {

    public AddTransactionCountScheduler(final DispatchCacheableAdccClient cacheableAdccClient) {
        super(
                cacheableAdccClient::addTransactionCount,
                PropertyService.getProperty("transaction-count.interval", 60000),
                "updateTransactionCountScheduler"
        );
    }
}
