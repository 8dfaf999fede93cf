/*
 * Builds the primary AdccClient for executor nodes: real gRPC calls go through a wrapper that
 * holds per-query messages in a local snapshot cache until an ExecutorMessageCache reports the
 * query active. The whole configuration loads only when adcc-agent.utility.service.enabled is
 * exactly "false"; if the property is absent, Spring skips it.
 */
package io.arenadata.adcc.agent.configuration;

import com.hazelcast.core.HazelcastInstance;

import io.arenadata.adcc.agent.cache.ExecutorMessageCache;
import io.arenadata.adcc.agent.factory.CacheFactory;
import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.grpc.ExecutorCacheableAdccClient;
import io.arenadata.adcc.agent.grpc.GrpcClient;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;

import java.util.concurrent.Executors;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
@ConditionalOnProperty(prefix = "adcc-agent.utility.service", name = "enabled", havingValue = "false")
public class ExecutorConfiguration {

    @Bean("adccClient")
    @Primary
    @ConditionalOnExpression(value = "'${adcc-agent.olapMode}'=='true' || '${adcc-agent.cache.queryIdCache.qpsLimit.enabled}'=='true'")
    public AdccClient getAdccClient(final AdccAgentCacheProperties adccAgentCacheProperties,
                                    final CacheFactory cacheFactory,
                                    final AdccAgentCacheProperties properties, final HazelcastInstance hz,
                                    @Qualifier("grpcClient") GrpcClient grpcClient) {

        // Each call builds a new single-thread scheduler that the message cache owns. It is
        // stopped only through the client's stop(), which forwards to the cache.
        final ExecutorMessageCache cache = new ExecutorMessageCache(hz, Executors.newSingleThreadScheduledExecutor(), properties);
        // The Hazelcast-backed cache decides when a query counts as active. The snapshot cache
        // from CacheFactory holds messages until then, and the move-to-active timeout drives the
        // short-query drop rule in QuerySnapshot.apply.
        return new ExecutorCacheableAdccClient(grpcClient, cache, cacheFactory.getQuerySnapshotCache(), adccAgentCacheProperties.getQueryIdCache().getMoveToActiveTimeoutSeconds());
    }
}
