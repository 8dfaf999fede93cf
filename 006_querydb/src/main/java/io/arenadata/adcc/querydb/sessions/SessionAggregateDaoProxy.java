/*
 * Fans session aggregate writes out to the SessionAggregateDao candidates held by
 * ComponentProxySupport. truncate reaches every candidate through runForAll. create splits the
 * batch by cluster id and passes each part to the dao chosen for that cluster, with the same
 * datetime each time.
 */
package io.arenadata.adcc.querydb.sessions;

import io.arenadata.common.ComponentProxySupport;
import io.arenadata.common.StorageVersionProvider;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component
@Primary
@Slf4j
public class SessionAggregateDaoProxy extends ComponentProxySupport<SessionAggregateDao> implements SessionAggregateDao {
    public SessionAggregateDaoProxy(StorageVersionProvider versionProvider, Collection<SessionAggregateDao> daos) {
        super(versionProvider, daos);
    }

    @Override
    public void truncate() {
        runForAll(SessionAggregateDao::truncate);
    }

    @Override
    public void create(LocalDateTime datetime, Collection<SessionAggregateDto> entities) {
        // A batch with aggregates for clusters 1 and 2 triggers two create calls, each carrying
        // only that cluster's aggregates. An empty batch triggers no call at all.
        Map<Integer, List<SessionAggregateDto>> entitiesByCluster = entities.stream()
                .collect(Collectors.groupingBy(SessionAggregateDto::getCluster));
        entitiesByCluster.forEach((clusterId, sessions) ->
                runForCluster(clusterId, dao -> dao.create(datetime, sessions))
        );
    }
}
