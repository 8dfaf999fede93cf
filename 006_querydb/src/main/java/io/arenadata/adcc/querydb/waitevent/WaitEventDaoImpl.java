/*
 * Implements wait-event reads with JPA over WaitEventEntity. Generic searches go to the criteria
 * search executor, and export pages are fetched with a keyset cursor. Active-state checks and
 * per-cluster counts use JPQL on the status column. A native SQL join against transactions finds
 * active waits whose enclosing transaction has finished.
 */
package io.arenadata.adcc.querydb.waitevent;

import io.arenadata.adcc.querydb.search.CriteriaDto;
import io.arenadata.adcc.querydb.search.CriteriaSearchExecutor;

import jakarta.persistence.EntityManager;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class WaitEventDaoImpl implements WaitEventDao {
    private final CriteriaSearchExecutor searchExecutor;
    private final EntityManager entityManager;

    @Override
    public Collection<WaitEventEntity> get(CriteriaDto<WaitEventEntity> criteria) {
        return searchExecutor.execute(criteria, WaitEventEntity.class);
    }

    @Override
    public Collection<WaitEventEntity> getForExport(WaitEventExportState exportState, Set<Integer> clusterIds, int limit) {
        // Keyset paging: a row must end before maxDatetime and sort strictly after the cursor
        // (minDatetime, lastClusterId, lastWaitId) in the ORDER BY order. With cursor (T, 3, 100),
        // rows (T, 3, 101), (T, 4, 1) and any later end time qualify, but (T, 3, 100) does not.
        // Passing the last row's values back therefore fetches the next page with no repeats. Rows
        // with a null end time never match.
        String jpql = """
                SELECT e FROM WaitEventEntity e
                WHERE e.endTime < :maxDatetime
                  AND (
                        e.endTime > :minDatetime
                        OR (
                            e.endTime = :minDatetime
                            AND (
                                e.cluster > :cluster
                                OR (e.cluster = :cluster AND e.waitId > :waitId)
                            )
                        )
                      )
                  AND e.cluster IN :clusters
                ORDER BY e.endTime ASC, e.cluster ASC, e.waitId ASC
                """;
        return entityManager.createQuery(jpql, WaitEventEntity.class)
                .setParameter("maxDatetime", exportState.maxDatetime())
                .setParameter("minDatetime", exportState.minDatetime())
                .setParameter("waitId", exportState.lastWaitId())
                .setParameter("cluster", exportState.lastClusterId())
                .setParameter("clusters", clusterIds)
                .setMaxResults(limit)
                .getResultList();
    }

    @Override
    public boolean isActiveWaitExists() {
        String jpql = "SELECT EXISTS (SELECT 1 FROM WaitEventEntity e WHERE e.status = 'ACTIVE')";
        return entityManager.createQuery(jpql, Boolean.class)
                .getSingleResult();
    }

    @Override
    public Map<Integer, Map<WaitEventType, Integer>> getActiveWaitEventCountByType() {
        String jpql = """
                SELECT e.cluster, e.eventType, count(e) as eventCount
                FROM WaitEventEntity e
                WHERE e.status = 'ACTIVE'
                GROUP BY e.cluster, e.eventType
                """;
        // Each result row is built as a WaitEventCount and grouped into a cluster → type → count
        // map. fromValue throws on an unknown event type, toMap throws when two type strings
        // differ only in case, and toIntExact throws if a count exceeds the int range.
        return entityManager.createQuery(jpql, WaitEventCount.class)
                .getResultList()
                .stream()
                .collect(Collectors.groupingBy(WaitEventCount::cluster,
                        Collectors.toMap(c -> WaitEventType.fromValue(c.eventType()), c -> Math.toIntExact(c.count()))));
    }

    @Override
    public Collection<WaitEventEntity> getActive(int clusterId) {
        String jpql = """
                SELECT e FROM WaitEventEntity e
                WHERE e.status = 'ACTIVE'
                AND e.cluster = :clusterId
                """;
        return entityManager.createQuery(jpql, WaitEventEntity.class)
                .setParameter("clusterId", clusterId)
                .getResultList();
    }

    @Override
    public Collection<WaitEventEntity> getUnclosed() {
        // Joins each active wait to finished transactions of the same cluster and session whose
        // time span contains the wait's start time. The wait is returned with the transaction's
        // end time in its end_time column, which gives a closing time to waits still marked
        // active.
        String sql = """
                SELECT
                    w.wait_id,
                    w.status,
                    w.pid,
                    w.session_id,
                    w.ccnt,
                    w.seg_id,
                    w.cluster,
                    w.event_type,
                    w.event,
                    w.start_time,
                    t.end_time AS end_time
                FROM adcc.wait w JOIN adcc.transaction t ON t.cluster = w.cluster
                    AND t.session_id = w.session_id
                WHERE w.status = 'ACTIVE'
                  AND t.cluster = w.cluster
                  AND t.status IN ('COMMITTED', 'ABORTED', 'UNKNOWN')
                  AND t.end_time IS NOT NULL
                  AND w.start_time >= t.start_time
                  AND w.start_time <= t.end_time;
                """;
        return entityManager.createNativeQuery(sql, WaitEventEntity.class)
                .getResultList();
    }

    /**
     * Constructor target for the grouped JPQL select; the component order matches the select list.
     */
    private record WaitEventCount(Integer cluster,
                                  String eventType,
                                  Long count) {
    }
}
