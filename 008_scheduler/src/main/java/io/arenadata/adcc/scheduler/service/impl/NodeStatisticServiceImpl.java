/*
 * Takes a snapshot of per-cluster plan node activity from the query database and stores it as one
 * batch of statistics rows stamped with the given time. Each cluster in the activity map becomes
 * one row holding its broadcast motion, redistribute motion and dynamic sequential scan counts.
 */
package io.arenadata.adcc.scheduler.service.impl;

import io.arenadata.adcc.common.enums.statistic.NodeStatisticType;
import io.arenadata.adcc.metricdb.plannodes.PlanNodeStatisticDaoDto;
import io.arenadata.adcc.metricdb.plannodes.PlanNodeStatisticsDao;
import io.arenadata.adcc.querydb.plannode.NodeDao;
import io.arenadata.adcc.scheduler.service.NodeStatisticService;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.val;

import org.springframework.stereotype.Service;

import static io.arenadata.adcc.common.enums.statistic.NodeStatisticType.BROADCAST_MOTION;
import static io.arenadata.adcc.common.enums.statistic.NodeStatisticType.DYNSEQ_SCAN;
import static io.arenadata.adcc.common.enums.statistic.NodeStatisticType.REDISTRIBUTE_MOTION;
import static io.arenadata.adcc.common.util.DateTimeUtils.toTimestamp;

@Service
@RequiredArgsConstructor
public class NodeStatisticServiceImpl extends AbstractStatisticService implements NodeStatisticService {

    private static final int DEFAULT_VALUE = 0;

    private final PlanNodeStatisticsDao planNodeStatisticsDao;
    private final NodeDao querydbNodeDao;

    @Override
    public void collect(LocalDateTime datetime) {
        val nodeStatistic = querydbNodeDao.getNodeTypeActivity();
        val clusters = new HashSet<>(nodeStatistic.keySet());
        val dtoCollection = clusters.stream()
                .map(cluster -> {
                    // A cluster whose map is null, or that lacks a type, gets 0 for that count:
                    // map.get returns null, Optional.map turns it into empty, and orElse supplies
                    // DEFAULT_VALUE. Example: {BROADCAST_MOTION=3} yields 3, 0, 0.
                    Optional<Map<NodeStatisticType, Integer>> metrics = Optional.ofNullable(nodeStatistic.get(cluster));
                    return new PlanNodeStatisticDaoDto(cluster,
                            toTimestamp(datetime),
                            metrics.map(map -> map.get(BROADCAST_MOTION)).orElse(DEFAULT_VALUE),
                            metrics.map(map -> map.get(REDISTRIBUTE_MOTION)).orElse(DEFAULT_VALUE),
                            metrics.map(map -> map.get(DYNSEQ_SCAN)).orElse(DEFAULT_VALUE));
                }).toList();
        // An empty activity map still reaches save, with an empty list.
        planNodeStatisticsDao.save(dtoCollection);
    }

}
