/*
 * Takes a snapshot of per-cluster counts of queries by status, transactions by status and active
 * lock wait events, and stores one count row per cluster in the metric database for the given
 * time. Three DAO reads each return maps keyed by cluster ID. Their key sets are merged, so a
 * cluster found in any one map gets a row.
 */
package io.arenadata.adcc.scheduler.service.impl;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.common.enums.dao.TransactionStatus;
import io.arenadata.adcc.common.util.DateTimeUtils;
import io.arenadata.adcc.metricdb.statistic.CountStatisticDaoDto;
import io.arenadata.adcc.metricdb.statistic.StatisticDao;
import io.arenadata.adcc.querydb.query.QueryDao;
import io.arenadata.adcc.querydb.transaction.TransactionDao;
import io.arenadata.adcc.querydb.waitevent.WaitEventDao;
import io.arenadata.adcc.querydb.waitevent.WaitEventType;
import io.arenadata.adcc.scheduler.service.CountStatisticService;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class CountStatisticServiceImpl extends AbstractStatisticService implements CountStatisticService {

    /**
     * Count written whenever a cluster or a status is missing from a source map.
     */
    private static final int DEFAULT_VALUE = 0;

    private final QueryDao queryDao;
    private final TransactionDao transactionDao;
    private final WaitEventDao waitEventDao;
    private final StatisticDao metricDbStatisticDao;

    @Override
    public void save(LocalDateTime datetime) {
        Map<Integer, Map<QueryStatus, Integer>> queryCounts = queryDao.getQueryStatusCount();
        Map<Integer, Map<TransactionStatus, Integer>> transactionCounts = transactionDao.getTransactionStatusCount();
        Map<Integer, Map<WaitEventType, Integer>> waitEventCounts = waitEventDao.getActiveWaitEventCountByType();

        // Union of cluster IDs; it is built in a new HashSet so the DAO's key set is not changed.
        Set<Integer> clusters = new HashSet<>(queryCounts.keySet());
        clusters.addAll(transactionCounts.keySet());
        clusters.addAll(waitEventCounts.keySet());

        Collection<CountStatisticDaoDto> dtoCollection = clusters.stream()
                .map(cluster -> {
                    // A missing cluster map gives an empty Optional, and a missing status key
                    // makes map return empty as well, so both cases become 0. Example: a cluster
                    // found only in the query map, as RUNNING=2, gets queued 0, running 2, waiting
                    // 0, both transaction counts 0 and lock waits 0.
                    var queries = Optional.ofNullable(queryCounts.get(cluster));
                    var transactions = Optional.ofNullable(transactionCounts.get(cluster));
                    var waitEvents = Optional.ofNullable(waitEventCounts.get(cluster));
                    return new CountStatisticDaoDto(
                            cluster,
                            DateTimeUtils.toTimestamp(datetime),
                            queries.map(map -> map.get(QueryStatus.QUEUED)).orElse(DEFAULT_VALUE),
                            queries.map(map -> map.get(QueryStatus.RUNNING)).orElse(DEFAULT_VALUE),
                            queries.map(map -> map.get(QueryStatus.WAITING)).orElse(DEFAULT_VALUE),
                            transactions.map(map -> map.get(TransactionStatus.ACTIVE)).orElse(DEFAULT_VALUE),
                            transactions.map(map -> map.get(TransactionStatus.WAITING)).orElse(DEFAULT_VALUE),
                            waitEvents.map(map -> map.get(WaitEventType.LOCK)).orElse(DEFAULT_VALUE));
                })
                .toList();
        metricDbStatisticDao.save(dtoCollection);
    }
}
