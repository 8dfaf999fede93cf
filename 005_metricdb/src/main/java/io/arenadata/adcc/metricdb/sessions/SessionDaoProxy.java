/*
 * Primary SessionDao that forwards each call to one of the injected SessionDao implementations,
 * picked per cluster by ComponentProxySupport with the StorageVersionProvider. create and
 * getAggregate each go to the delegate for one cluster. getForExport splits the requested clusters
 * among delegates and gives each delegate only its own part of the database map.
 */
package io.arenadata.adcc.metricdb.sessions;

import io.arenadata.common.ComponentProxySupport;
import io.arenadata.common.StorageVersionProvider;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component
@Primary
public class SessionDaoProxy extends ComponentProxySupport<SessionDao> implements SessionDao {
    private static final Logger log = LoggerFactory.getLogger(SessionDaoProxy.class);

    public SessionDaoProxy(StorageVersionProvider versionProvider,
                           Collection<SessionDao> daos) {
        super(versionProvider, daos);
    }

    @Override
    public void create(int clusterId, Collection<SessionEntity> entities) {
        runForCluster(clusterId, dao -> dao.create(clusterId,  entities));
    }

    @Override
    public Collection<SessionAggregateEntity> getAggregate(int clusterId, Collection<Integer> ids, Timestamp clusterStartTime) {
        // applyForCluster returns an Optional. When no delegate serves the cluster, a warning is
        // logged and an empty immutable list is returned instead of failing.
        return applyForCluster(clusterId, dao -> dao.getAggregate(clusterId, ids, clusterStartTime))
                .orElseGet(
                        () -> {
                            log.warn("Can't find session dao for cluster {} for get aggregate operation", clusterId);
                            return List.of();
                        }
                );
    }

    @Override
    public Collection<SessionEntity> getForExport(ExportState exportState, Map<Integer, Collection<String>> databasesToExport, int limit) {
        // The key set of databasesToExport gives the clusters to export, and the lambda receives a
        // delegate with the clusters assigned to it.
        return applyForClusters(databasesToExport.keySet(), (dao, clusters) -> {
            // Keeps only that delegate's clusters. For example, map keys {1, 2, 3} with clusters
            // {1, 3} give a subMap with keys 1 and 3, so no delegate sees another delegate's
            // clusters.
            Map<Integer, Collection<String>> subMap = databasesToExport.entrySet().stream()
                    .filter(entry -> clusters.contains(entry.getKey()))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
            return dao.getForExport(exportState, subMap, limit);
        });
    }
}
