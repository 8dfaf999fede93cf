/*
 * Declares read operations on recorded wait events: criteria search, cursor-paged export, checks
 * and counts of active events, and active waits whose transactions have already ended.
 */
package io.arenadata.adcc.querydb.waitevent;

import io.arenadata.adcc.querydb.search.CriteriaDto;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface WaitEventDao {

    Collection<WaitEventEntity> get(CriteriaDto<WaitEventEntity> criteria);

    Collection<WaitEventEntity> getForExport(WaitEventExportState exportState, Set<Integer> clusterIds, int limit);

    boolean isActiveWaitExists();

    Map<Integer, Map<WaitEventType, Integer>> getActiveWaitEventCountByType();

    Collection<WaitEventEntity> getActive(int clusterId);

    Collection<WaitEventEntity> getUnclosed();
}
