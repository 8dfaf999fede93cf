/*
 * Reads how many executing plan nodes of each tracked type every cluster has.
 */
package io.arenadata.adcc.querydb.plannode;

import io.arenadata.adcc.common.enums.statistic.NodeStatisticType;

import java.util.Map;

public interface NodeDao {
    Map<Integer, Map<NodeStatisticType, Integer>> getNodeTypeActivity();
}
