/*
 * Read contract over transactions. It covers paged, tag-filtered export rows, full
 * TransactionEntity rows for a set of composite keys, paged active key rows for a cluster segment,
 * and a count map for a status id.
 */
package io.arenadata.adcc.scheduler.dao;

import io.arenadata.adcc.scheduler.dao.dto.TransactionIdsDaoDto;
import io.arenadata.adcc.scheduler.dao.entity.TransactionEntity;
import io.arenadata.adcc.scheduler.dao.entity.TransactionIdsEntity;
import io.arenadata.adcc.scheduler.dao.entity.export.ExportTransactionEntity;
import io.arenadata.adcc.scheduler.service.dto.export.ExportTransactionDto;

import java.util.Collection;
import java.util.Map;

public interface TransactionDao {
    Collection<ExportTransactionEntity> get(ExportTransactionDto transactionDto, Map<Integer, Collection<String>> tagMap, int offset, int limit, int new_txn);

    /**
     * TransactionIdsDaoDto has value equality over all five of its ids, so callers can deduplicate
     * keys in a set before passing them here.
     */
    Collection<TransactionEntity> get(Collection<TransactionIdsDaoDto> allActualTxnIds);
    Collection<TransactionIdsEntity> getActive(int clusterId, int segId, int offset, int size);
    public Map<Integer, Long> getClusterCountMap(int statusId);
}
