/*
 * Spring configuration, active only when adcc-agent.utility.service.enabled is "true", that wires
 * the agent's dispatching gRPC client and two schedulers that use it. The primary AdccClient bean
 * wraps the injected grpcClient with a dispatch message cache, and a property chooses between a
 * QPS-limited and a plain variant. The update scheduler needs the QPS-limited client and only
 * exists when that limit is on. The metric counters scheduler receives the query and transaction
 * status handlers along with the client.
 */
package io.arenadata.adcc.agent.configuration;

import com.hazelcast.core.HazelcastInstance;

import io.arenadata.adcc.agent.cache.DispatchMessageCache;
import io.arenadata.adcc.agent.cache.QpsLimitDispatchMessageCache;
import io.arenadata.adcc.agent.factory.CacheFactory;
import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.grpc.DispatchCacheableAdccClient;
import io.arenadata.adcc.agent.grpc.DispatchCacheableQpsLimitAdccClient;
import io.arenadata.adcc.agent.grpc.GrpcClient;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;
import io.arenadata.adcc.agent.scheduler.AddMetricCountersScheduler;
import io.arenadata.adcc.agent.scheduler.UpdateEnableCacheScheduler;
import io.arenadata.adcc.agent.ulp.handlers.QueryMessageHandler;
import io.arenadata.adcc.agent.ulp.handlers.TransactionStatusMessageHandler;

import java.util.concurrent.Executors;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
@ConditionalOnProperty(prefix = "adcc-agent.utility.service", name = "enabled", havingValue = "true")
public class DispatcherConfiguration {
    @Primary
    @Bean(value = "adccClient")
    @ConditionalOnExpression(
            "'${adcc-agent.olapMode}'=='true' || '${adcc-agent.cache.queryIdCache.qpsLimit.enabled}'=='true'"
    )
    public AdccClient getAdccClient(
            final AdccAgentCacheProperties adccAgentCacheProperties,
            final CacheFactory cacheFactory,
            final HazelcastInstance hz,
            @Qualifier("grpcClient") GrpcClient grpcClient
    ) {
        // The QPS flag alone picks the branch: with olapMode true and qpsLimit false, the plain
        // DispatchMessageCache client is built.
        if (adccAgentCacheProperties.getQueryIdCache().getQpsLimit().isEnabled()) {
            // Each branch gives its cache a new single-thread scheduled executor that is owned by
            // that cache.
            final QpsLimitDispatchMessageCache cache = new QpsLimitDispatchMessageCache(hz,
                    Executors.newSingleThreadScheduledExecutor(),
                    cacheFactory, adccAgentCacheProperties);

            // The configured QPS limit value is passed as the last argument, in addition to the
            // arguments of the plain variant.
            return new DispatchCacheableQpsLimitAdccClient(grpcClient, cache,
                    cacheFactory.getQuerySnapshotCache(), cacheFactory.getTransactionSnapshotCache(),
                    adccAgentCacheProperties.getQueryIdCache().getMoveToActiveTimeoutSeconds(),
                    adccAgentCacheProperties.getQueryIdCache().getQpsLimit().getValue());
        } else {
            final DispatchMessageCache cache = new DispatchMessageCache(hz,
                    Executors.newSingleThreadScheduledExecutor(),
                    cacheFactory, adccAgentCacheProperties);

            return new DispatchCacheableAdccClient(grpcClient, cache,
                    cacheFactory.getQuerySnapshotCache(), cacheFactory.getTransactionSnapshotCache(),
                    adccAgentCacheProperties.getQueryIdCache().getMoveToActiveTimeoutSeconds());
        }
    }


    /**
     * The cast holds because the same qpsLimit property that enables this bean also makes
     * getAdccClient return a DispatchCacheableQpsLimitAdccClient.
     */
    @Bean
    @ConditionalOnProperty(prefix = "adcc-agent.cache.queryIdCache.qpsLimit", name = "enabled", havingValue = "true")
    public UpdateEnableCacheScheduler getUpdateEnableCacheScheduler(AdccClient adccClient) {
        return new UpdateEnableCacheScheduler((DispatchCacheableQpsLimitAdccClient) adccClient);
    }


    /**
     * The scheduler is created whenever this configuration is active, using whichever AdccClient
     * Spring resolves.
     */
    @Bean
    public AddMetricCountersScheduler getAddMetricCountersScheduler(AdccClient client,
                                                                    TransactionStatusMessageHandler transactionStatusMessageHandler,
                                                                    QueryMessageHandler queryMessageHandler) {
        return new AddMetricCountersScheduler(transactionStatusMessageHandler, queryMessageHandler, client);
    }


}
