/*
 * Acts as the primary ResourceGroupStatisticBuilderFactory and passes each create call to a
 * candidate factory chosen through ComponentProxySupport. The choice uses the storage version
 * provider and the cluster id.
 */
package io.arenadata.adcc.scheduler.resourcegroups.statistics;

import io.arenadata.common.ComponentProxySupport;
import io.arenadata.common.StorageVersionProvider;

import java.time.LocalDateTime;
import java.util.Collection;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
@Component
public class ResourceGroupStatisticBuilderFactoryProxy
        extends ComponentProxySupport<ResourceGroupStatisticBuilderFactory> implements ResourceGroupStatisticBuilderFactory {

    public ResourceGroupStatisticBuilderFactoryProxy(StorageVersionProvider versionProvider,
                                                     Collection<ResourceGroupStatisticBuilderFactory> candidates) {
        super(versionProvider, candidates);
    }

    @Override
    public ResourceGroupStatisticBuilder create(int clusterId, int dbid, LocalDateTime calculatedStatsTs) {
        // dbid goes through unchanged as the second argument of the chosen candidate's create.
        // When applyForCluster returns an empty Optional, an IllegalArgumentException naming the
        // cluster id is thrown instead.
        return applyForCluster(clusterId, v -> v.create(clusterId, dbid, calculatedStatsTs))
                .orElseThrow(() -> new IllegalArgumentException(String.format("Cluster with id %d is not supported", clusterId)));
    }
}
