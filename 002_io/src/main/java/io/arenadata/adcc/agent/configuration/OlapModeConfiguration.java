/*
 * Wires the OLAP-mode AdccClient when adcc-agent.olapMode is true, with one branch for the node
 * whose utility service is enabled and one for the other nodes. Both branches wrap the gRPC client
 * in a CacheableAdccClient and expose it as the primary adccClient bean. Both also reach the
 * Hazelcast map named ACTIVE_QUERIES_MAP_NAME, which links the master's query state to the
 * executors' view of it.
 */
package io.arenadata.adcc.agent.configuration;

import com.hazelcast.core.HazelcastInstance;

import io.arenadata.adcc.agent.factory.CacheFactory;
import io.arenadata.adcc.agent.grpc.AdccClient;
import io.arenadata.adcc.agent.grpc.GrpcClient;
import io.arenadata.adcc.agent.olap.ActiveObjectRefresher;
import io.arenadata.adcc.agent.olap.CacheableAdccClient;
import io.arenadata.adcc.agent.olap.DistributedActiveCacheFactory;
import io.arenadata.adcc.agent.olap.ExecutorAdccClient;
import io.arenadata.adcc.agent.olap.ExecutorObjectStateProvider;
import io.arenadata.adcc.agent.olap.MasterAdccClient;
import io.arenadata.adcc.agent.olap.ObjectStateManager;
import io.arenadata.adcc.agent.olap.ObjectStateProvider;
import io.arenadata.adcc.agent.olap.QuerySnapshot;
import io.arenadata.adcc.agent.olap.TransactionSnapshot;
import io.arenadata.adcc.agent.properties.AdccAgentCacheProperties;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
@ConditionalOnProperty(prefix = "adcc-agent", name = "olapMode", havingValue = "true")
public class OlapModeConfiguration {
    private static final Logger log = LoggerFactory.getLogger(OlapModeConfiguration.class);
    /**
     * The master's query manager and the executor's state provider use this name to get the same
     * distributed map; changing it on one side only would separate them.
     */
    public static String ACTIVE_QUERIES_MAP_NAME = "active-queries";

    @Configuration
    @ConditionalOnExpression("${adcc-agent.olapMode} && ${adcc-agent.utility.service.enabled}")
    protected static class MasterNodeConfiguration {

        private final CacheFactory cacheFactory;
        private final HazelcastInstance hz;
        private final AdccAgentCacheProperties properties;

        @Primary
        @Bean("adccClient")
        public AdccClient getAdccClient(@Qualifier("grpcClient") GrpcClient grpcClient) {
            // queryStateManager() is invoked twice, but the proxied @Configuration returns the one
            // singleton, so the caching client and MasterAdccClient share a query manager.
            return new MasterAdccClient(
                    new CacheableAdccClient(grpcClient, queryStateManager()),
                    queryStateManager(),
                    transactionStateManager(),
                    cacheFactory.getShortQueryGroupCache());
        }

        @Bean
        public ObjectStateManager<QuerySnapshot> queryStateManager() {
            // Query state goes through a cache factory backed by the distributed Hazelcast map,
            // while the transaction manager below uses the CacheFactory's transaction factory
            // without that map.
            return new ObjectStateManager<>(
                    properties,
                    new DistributedActiveCacheFactory<>(
                            hz.getMap(ACTIVE_QUERIES_MAP_NAME),
                            cacheFactory.getQueryCacheFactory()
                    ),
                    QuerySnapshot::new);
        }

        @Bean
        public ObjectStateManager<TransactionSnapshot> transactionStateManager() {
            return new ObjectStateManager<>(
                    properties,
                    cacheFactory.getTransactionCacheFactory(),
                    TransactionSnapshot::new);
        }

        @Bean
        public ActiveObjectRefresher activeObjectsRefresher(
                List<ObjectStateManager<?>> stateManagers,
                AdccAgentCacheProperties properties) {
            return new ActiveObjectRefresher(stateManagers, properties);
        }

        public MasterNodeConfiguration(
                final CacheFactory cacheFactory,
                final HazelcastInstance hz,
                final AdccAgentCacheProperties properties) {
            this.cacheFactory = cacheFactory;
            this.hz = hz;
            this.properties = properties;
        }
    }

    @Configuration
    @ConditionalOnExpression("${adcc-agent.olapMode} && !${adcc-agent.utility.service.enabled}")
    protected static class ExecutorNodeConfiguration {

        @Primary
        @Bean("adccClient")
        public AdccClient getAdccClient(
                final ObjectStateProvider<QuerySnapshot> stateProvider,
                @Qualifier("grpcClient") GrpcClient grpcClient) {
            // Executor nodes build no state managers; the caching client reads query state from
            // the ObjectStateProvider<QuerySnapshot> bean resolved by type.
            return new ExecutorAdccClient(new CacheableAdccClient(grpcClient, stateProvider));
        }

        @Bean
        public ExecutorObjectStateProvider executorObjectStateProvider(CacheFactory cacheFactory, HazelcastInstance hz) {
            // Opens the same named map that the master node's query manager is built on, together
            // with the query snapshot cache.
            return new ExecutorObjectStateProvider(hz.getMap(ACTIVE_QUERIES_MAP_NAME),
                    cacheFactory.getQuerySnapshotCache(), QuerySnapshot::new);
        }
    }
}
