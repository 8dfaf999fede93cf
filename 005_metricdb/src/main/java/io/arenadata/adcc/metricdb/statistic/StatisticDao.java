/*
 * Declares the single write operation for count snapshots, which StatisticDaoImpl implements over
 * ClickHouse.
 */
package io.arenadata.adcc.metricdb.statistic;

import java.util.Collection;

public interface StatisticDao {
    /**
     * Stores one count_statistic_s row per element; an empty collection stores nothing.
     */
    void save(Collection<CountStatisticDaoDto> dtoCollection);
}
