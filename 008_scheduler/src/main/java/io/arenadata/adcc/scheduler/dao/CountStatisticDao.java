/*
 * Contract for reading counts of queries and transactions per status, grouped under an integer
 * key, and for persisting CountStatisticDaoDto snapshots of those counts.
 */
package io.arenadata.adcc.scheduler.dao;

import io.arenadata.adcc.common.enums.dao.QueryStatus;
import io.arenadata.adcc.common.enums.dao.TransactionStatus;
import io.arenadata.adcc.scheduler.dao.dto.CountStatisticDaoDto;

import java.util.Collection;
import java.util.Map;

public interface CountStatisticDao {
    public Map<Integer, Map<QueryStatus, Integer>> getQueryStatusCount();
    public Map<Integer, Map<TransactionStatus, Integer>> getTransactionStatusCount();
    public void save(Collection<CountStatisticDaoDto> metricData);

}
