/*
 * Stores and reads per-cluster counts of plan node types; a read returns, for each requested type,
 * a map from epoch second to count.
 */
package io.arenadata.adcc.metricdb.plannodes;

import io.arenadata.adcc.common.enums.statistic.NodeStatisticType;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface PlanNodeStatisticsDao {
    void save(Collection<PlanNodeStatisticDaoDto> dtoCollection);

    Map<NodeStatisticType, Map<Long, Integer>> get(
            NodeStatisticTable table, int clusterId, long startTimeSeconds, long endTimeSeconds, Set<NodeStatisticType> requestedNodeTypes);
}
