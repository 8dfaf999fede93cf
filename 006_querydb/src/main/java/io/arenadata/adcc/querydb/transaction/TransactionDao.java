/*
 * Declares read queries over stored transactions: paged export reads filtered by cluster
 * databases, lookup by composite id, old active transactions per cluster, per-cluster counts,
 * per-cluster status counts, and all active transactions of one cluster.
 */
package io.arenadata.adcc.querydb.transaction;

import io.arenadata.adcc.common.enums.dao.TransactionStatus;
import io.arenadata.adcc.querydb.transaction.export.ExportTransactionDto;
import io.arenadata.adcc.querydb.transaction.export.ExportTransactionEntity;

import java.util.Collection;
import java.util.Map;

public interface TransactionDao {

    Collection<ExportTransactionEntity> get(ExportTransactionDto dto, Map<Integer, Collection<String>> clusterDatabasesMap, int limit, int intervalDays, int delayMin);

    Collection<TransactionEntity> get(Collection<TransactionIdsDaoDto> ids);

    Collection<TransactionIdsEntity> getActiveForPeriod(int periodInSeconds, int clusterId, int batchSize, int offset);

    Map<Integer, Long> getClusterCountMap(int periodInSeconds);

    Map<Integer, Map<TransactionStatus, Integer>> getTransactionStatusCount();

    Collection<TransactionWaitEventEntity> getActive(int clusterId);
}
