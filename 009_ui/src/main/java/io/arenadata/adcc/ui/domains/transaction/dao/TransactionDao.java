/*
 * Read-only access to transaction data. It covers paged transaction lists joined with cluster
 * metrics, single lookups by id or by id criteria, per-segment and cluster-wide metrics, status
 * counters limited to allowed cluster databases, and a lookup of the end time alone.
 */
package io.arenadata.adcc.ui.domains.transaction.dao;

import io.arenadata.adcc.common.enums.dao.TransactionStatus;
import io.arenadata.adcc.querydb.search.PredicateProvider;
import io.arenadata.adcc.metricdb.jdbc.TableCriteriaDto;
import io.arenadata.adcc.ui.domains.cluster.service.dto.ClusterDatabasesDto;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsCriteriaUiDto;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.ClusterTransactionMetricEntity;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.SegmentTransactionMetricEntity;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.TransactionEntity;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.TransactionEntityWithMetrics;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionIdCriteriaDto;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface TransactionDao {
    Collection<TransactionEntityWithMetrics> getTransactions(
            TableCriteriaDto criteria,
            PredicateProvider<TransactionEntityWithMetrics> predicateProvider);

    /**
     * AuditTransactionAspect wraps the result in Optional.ofNullable, so callers there treat null
     * as "no such transaction".
     */
    TransactionEntity getTransaction(long transactionId);

    Collection<SegmentTransactionMetricEntity> listSegmentMetrics(
            SegmentSystemMetricsCriteriaUiDto criteria,
            PredicateProvider<SegmentTransactionMetricEntity> predicateProvider
    );

    ClusterTransactionMetricEntity getClusterMetrics(long transactionId);

    TransactionEntity get(TransactionIdCriteriaDto dto);

    /**
     * Counts per status only the transactions of the given user, within the allowed databases and
     * the requested statuses.
     */
    Map<TransactionStatus, Integer> getSelfCountersByStatus(String loggedUser,
                                                            Set<ClusterDatabasesDto> allowedDbNames,
                                                            Set<TransactionStatus> statuses);

    /**
     * Counts the same way as getSelfCountersByStatus but for every user.
     */
    Map<TransactionStatus, Integer> getTransactionCountersByAllowedDbNamesAndStatuses(Set<ClusterDatabasesDto> allowedDbNames,
                                                                                      Set<TransactionStatus> statuses);

    /**
     * TransactionEntity declares a named query with this method's name that selects only endTime
     * for a transaction id; the result is empty when no end time is found.
     */
    Optional<Timestamp> getEndTimeByTransactionId(long transactionId);
}
