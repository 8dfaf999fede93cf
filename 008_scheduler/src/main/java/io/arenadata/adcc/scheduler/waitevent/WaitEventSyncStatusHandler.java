/*
 * Contract for handlers that bring one cluster's entity statuses into line with its active wait
 * events, picked by storage version.
 */
package io.arenadata.adcc.scheduler.waitevent;

import io.arenadata.adcc.querydb.waitevent.WaitEventEntity;
import io.arenadata.common.StorageVersionDependent;

import java.util.Collection;

public interface WaitEventSyncStatusHandler extends StorageVersionDependent {

    void sync(int clusterId, Collection<WaitEventEntity> activeWaitEvents);

}
