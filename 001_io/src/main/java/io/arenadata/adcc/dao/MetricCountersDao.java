/*
 * Records per-cluster transaction and query counts for a given timestamp.
 */
package io.arenadata.adcc.dao;

import java.sql.Timestamp;

public interface MetricCountersDao {
    void add(Timestamp datetime, int cluster, long transactionCount, long queryCount);
}
