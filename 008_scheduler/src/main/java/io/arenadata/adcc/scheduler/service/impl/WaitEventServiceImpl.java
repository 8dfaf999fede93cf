/*
 * For each non-archived cluster, loads its active wait events and passes them with the cluster id
 * to the sync handler, one handler call per cluster in the order getAll returns them.
 */
package io.arenadata.adcc.scheduler.service.impl;

import io.arenadata.adcc.querydb.waitevent.WaitEventDao;
import io.arenadata.adcc.querydb.waitevent.WaitEventEntity;
import io.arenadata.adcc.scheduler.dao.ClusterDao;
import io.arenadata.adcc.scheduler.dao.entity.ClusterConnectionEntity;
import io.arenadata.adcc.scheduler.service.WaitEventService;
import io.arenadata.adcc.scheduler.waitevent.WaitEventSyncStatusHandler;

import java.util.Collection;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class WaitEventServiceImpl implements WaitEventService {

    private final ClusterDao clusterDao;
    private final WaitEventDao waitEventDao;
    private final WaitEventSyncStatusHandler handler;

    @Override
    public void syncStatusesWithWaitEvents() {
        clusterDao.getAll().stream()
                .filter(c -> !c.isArchived())
                .map(ClusterConnectionEntity::getId)
                .forEach(clusterId -> {
                    // An exception from the DAO or the handler ends the loop, so clusters after it
                    // are not synced in that call.
                    Collection<WaitEventEntity> activeWaitEvents = waitEventDao.getActive(clusterId);
                    handler.sync(clusterId, activeWaitEvents);
                });
    }

}
