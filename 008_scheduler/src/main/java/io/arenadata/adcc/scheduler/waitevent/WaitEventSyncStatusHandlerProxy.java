/*
 * Sends sync calls on to the storage-version-specific WaitEventSyncStatusHandler beans that Spring
 * collects, using the StorageVersionProvider through ComponentProxySupport. Because it is marked
 * @Primary, injecting the interface yields this proxy rather than one of the implementations.
 */
package io.arenadata.adcc.scheduler.waitevent;

import io.arenadata.adcc.querydb.waitevent.WaitEventEntity;
import io.arenadata.common.ComponentProxySupport;
import io.arenadata.common.StorageVersionProvider;

import java.util.Collection;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component
@Primary
public class WaitEventSyncStatusHandlerProxy extends ComponentProxySupport<WaitEventSyncStatusHandler> implements WaitEventSyncStatusHandler {

    public WaitEventSyncStatusHandlerProxy(StorageVersionProvider versionProvider, Collection<WaitEventSyncStatusHandler> handlers) {
        super(versionProvider, handlers);
    }

    @Override
    public void sync(int clusterId, Collection<WaitEventEntity> activeWaitEvents) {
        // The same cluster id goes to runForCluster and to the delegated handler call.
        runForCluster(clusterId, handler -> handler.sync(clusterId, activeWaitEvents));
    }

}
