/*
 * Starts one embedded Hazelcast member in the constructor and hands that instance to every cache
 * it creates. The member finds peers only through TCP/IP, using the provider's addresses, with
 * multicast discovery turned off. Each create call builds a new cache with its own single-thread
 * scheduled executor, so two calls give two caches sharing one Hazelcast instance.
 */
package io.arenadata.adcc.agent.cache;

import com.hazelcast.config.Config;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.config.TcpIpConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import io.arenadata.adcc.agent.factory.CacheFactory;
import io.arenadata.adcc.agent.utils.AdccThreadFactory;
import io.arenadata.adcc.agent.utils.PropertyService;

import java.util.concurrent.Executors;

public class HazelcastConfiguration {

    private final HazelcastInstance hz;

    public HazelcastConfiguration(HazelcastAddressProvider hazelcastAddressProvider, String clusterName, String instanceName) {
        // Config.load reads the default Hazelcast configuration; the cluster and instance names
        // then override it.
        Config config = Config.load();
        config.setClusterName(clusterName);
        config.setInstanceName(instanceName);
        NetworkConfig networkConfig = new NetworkConfig();
        networkConfig.getJoin().getMulticastConfig().setEnabled(false);
        TcpIpConfig tcpIpConfig = networkConfig.getJoin().getTcpIpConfig();
        tcpIpConfig.setEnabled(true);
        for (String address : hazelcastAddressProvider.getAddresses()) {
            tcpIpConfig.addMember(address);
        }
        // Replaces the loaded network section as a whole, so network settings other than this join
        // list fall back to NetworkConfig defaults.
        config.setNetworkConfig(networkConfig);
        // The member is started here, so constructing this object already joins the cluster.
        hz = Hazelcast.newHazelcastInstance(config);
    }

    public DispatchMessageCache createDispatchMessageCache() {
        // Both dispatch caches read the same key, queryIdCache.moveToActiveTimeoutSeconds, and use
        // 5 when it is absent.
        return new DispatchMessageCache(hz, Executors.newSingleThreadScheduledExecutor(new AdccThreadFactory("DispatchMessageCache")),
           new CacheFactory(), PropertyService.getProperty("queryIdCache.moveToActiveTimeoutSeconds", 5));
    }

    public QpsLimitDispatchMessageCache createQpsLimitDispatchMessageCache() {
        return new QpsLimitDispatchMessageCache(hz, Executors.newSingleThreadScheduledExecutor(new AdccThreadFactory("QpsLimitDispatchMessageCache")),
        new CacheFactory(), PropertyService.getProperty("queryIdCache.moveToActiveTimeoutSeconds", 5));
    }

    public ExecutorMessageCache createExecutorMessageCache() {
        return new ExecutorMessageCache(hz, Executors.newSingleThreadScheduledExecutor(new AdccThreadFactory("ExecutorMessageCache")));
    }

}
