/*
 * Gives each statistic granularity a step size in seconds, which is the spacing between
 * consecutive rows of a table at that granularity.
 */
package io.arenadata.adcc.common.enums.statistic;

import io.arenadata.adcc.common.CommonConstants;

/**
 * A ClickHouse table or view that holds a statistic at one granularity.
 */
public interface StatisticTable {

    /**
     * Granularity of a statistic table.
     */
    enum StatisticTableType {
        /**
         * Rows written by the jobs every few seconds, one bucket apart.
         */
        SECONDS(CommonConstants.SYSTEM_METRICS_BUCKET_SIZE_SEC),
        /**
         * MINUTES steps by 60 seconds and HOURS by 3600, so one hour row covers the span of 60
         * minute rows.
         */
        MINUTES(60),
        HOURS(3600);

        /**
         * SECONDS takes its step from the shared bucket size constant, so it follows that value.
         */
        private final int stepSizeInSeconds;

        StatisticTableType(int stepSizeInSeconds) {
            this.stepSizeInSeconds = stepSizeInSeconds;
        }

        public int getStepSizeInSeconds() {
            return stepSizeInSeconds;
        }
    }
}
