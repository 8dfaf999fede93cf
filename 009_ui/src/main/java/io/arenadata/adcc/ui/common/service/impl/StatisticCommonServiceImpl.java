/*
 * Turns a sparse map of metric values, keyed by step-aligned timestamps, into a dense series with
 * one slot per step from the range's start to its end. The int, long and double variants all
 * delegate to the generic method with zero as the default. A slot with no data gets the default,
 * except trailing slots inside the recent computing window, which stay null while their metrics
 * may still be computed. If the map matches no slot at all, every slot gets the default.
 */
package io.arenadata.adcc.ui.common.service.impl;

import io.arenadata.adcc.ui.common.service.StatisticCommonService;
import io.arenadata.adcc.ui.configuration.properties.SystemMetricsProperties;
import io.arenadata.adcc.ui.domains.cluster.service.dto.StatisticRange;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Common service with helpers for statistics
 */
@Service
public class StatisticCommonServiceImpl implements StatisticCommonService {

    private static final int DEFAULT_METRICS_COMPUTING_TIMEOUT_SEC = 15;
    private final SystemMetricsProperties systemMetricsProperties;

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Number> Collection<T> fillDataCollection(StatisticRange statisticRange,
                                                               Map<Long, T> mapValues,
                                                               T defaultValue) {
        // Uses the configured computing timeout when it is positive; otherwise it falls back to 15
        // seconds.
        int timeout = systemMetricsProperties.getComputingTimeout() > 0
            ? systemMetricsProperties.getComputingTimeout()
            : DEFAULT_METRICS_COMPUTING_TIMEOUT_SEC;

        long horizonOfRecency = statisticRange.getEndTime() - timeout;

        int stepSize = statisticRange.getStepSize();
        // Bucket indexes come from floor division. For example, start 100, end 200 and step 30
        // give buckets 3 to 6, which is a size of 4 with slots at timestamps 90, 120, 150 and 180.
        long startBucket = statisticRange.getStartTime() / stepSize;
        long endBucket = statisticRange.getEndTime() / stepSize;

        int resultSize = (int) (endBucket - startBucket + 1);
        T[] result = (T[]) new Number[resultSize];
        int index = resultSize - 1;

        boolean valueNotFound = true;

        // Walks from newest to oldest so the flag stays true only for slots after the latest
        // present value. Those slots at or after the horizon stay null.
        for (long x = endBucket; x >= startBucket; x--) {
            long timestamp = x * stepSize;
            if (mapValues.containsKey(timestamp)) {
                valueNotFound = false;
                result[index] = mapValues.get(timestamp);
            } else if (valueNotFound && timestamp >= horizonOfRecency) {
                result[index] = null;
            } else {
                result[index] = defaultValue;
            }
            index--;
        }

        // When no timestamp matched, the whole series becomes the default, including slots that
        // were left null.
        if (valueNotFound) {
            Arrays.fill(result, defaultValue);
        }

        return Arrays.asList(result);
    }

    @Override
    public Collection<Integer> fillIntCollection(StatisticRange statisticRange, Map<Long, Integer> mapValues) {
        return fillDataCollection(statisticRange, mapValues, 0);
    }

    @Override
    public Collection<Long> fillLongCollection(StatisticRange statisticRange, Map<Long, Long> mapValues) {
        return fillDataCollection(statisticRange, mapValues, 0L);
    }

    @Override
    public Collection<Double> fillDoubleCollection(StatisticRange statisticRange, Map<Long, Double> mapValues) {
        return fillDataCollection(statisticRange, mapValues, 0D);
    }

    public StatisticCommonServiceImpl(final SystemMetricsProperties systemMetricsProperties) {
        this.systemMetricsProperties = systemMetricsProperties;
    }
}
