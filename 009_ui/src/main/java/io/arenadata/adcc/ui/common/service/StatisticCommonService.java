package io.arenadata.adcc.ui.common.service;

import io.arenadata.adcc.ui.domains.cluster.service.dto.StatisticRange;

import java.util.Collection;
import java.util.Map;

/**
 * Common service with helpers for statistics
 */
public interface StatisticCommonService {
    /**
     * Fill statistic range with default value for specified types T
     */
    <T extends Number> Collection<T> fillDataCollection(StatisticRange statisticRange,
                                                        Map<Long, T> mapValues,
                                                        T defaultValue);
    /**
     * Fill statistic range with default value equal 0 for integer
     */
    Collection<Integer> fillIntCollection(StatisticRange statisticRange, Map<Long, Integer> mapValues);

    /**
     * Fill statistic range with default value equal 0 for long
     */
    Collection<Long> fillLongCollection(StatisticRange statisticRange, Map<Long, Long> mapValues);

    /**
     * Fill statistic range with default value equal 0 for double
     */
    Collection<Double> fillDoubleCollection(StatisticRange statisticRange, Map<Long, Double> mapValues);
}
