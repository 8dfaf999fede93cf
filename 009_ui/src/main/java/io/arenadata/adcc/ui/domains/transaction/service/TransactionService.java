/*
 * Declares the transaction operations behind the UI: listing, details, system metrics, id lookup,
 * resource-group reassignment, cancel, terminate and per-status counters. Every method takes the
 * caller's UserDetails first, so implementations can scope each result to that user.
 */
package io.arenadata.adcc.ui.domains.transaction.service;

import io.arenadata.adcc.common.enums.dao.TransactionStatus;
import io.arenadata.adcc.ui.domains.query.rest.dto.systemmetric.SegmentSystemMetricsCriteriaUiDto;
import io.arenadata.adcc.ui.domains.transaction.dao.entity.TransactionEntityWithMetrics;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionDetailsSystemMetricsUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionDetailsUIDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionIdCriteriaDto;
import io.arenadata.adcc.ui.domains.transaction.rest.dto.TransactionSegmentSystemMetricsRefreshableUIDto;
import io.arenadata.adcc.ui.domains.transaction.service.dto.TransactionCriteriaDto;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;

import org.springframework.security.core.userdetails.UserDetails;

public interface TransactionService {

    <T> Collection<T> getTransactions(UserDetails userDetails,
                                      TransactionCriteriaDto criteria,
                                      Function<TransactionEntityWithMetrics, T> mapper);

    TransactionDetailsUIDto getTransactionDetails(UserDetails userDetails, long transactionId);

    TransactionDetailsSystemMetricsUIDto getSystemMetrics(UserDetails userDetails, long transactionId);

    TransactionSegmentSystemMetricsRefreshableUIDto getTransactionSegmentSystemMetrics(UserDetails userDetails, Long transactionId, SegmentSystemMetricsCriteriaUiDto criteria);

    long getTransactionId(UserDetails userDetails, TransactionIdCriteriaDto criteria);

    boolean reassignResourceGroup(UserDetails userDetails, long transactionId, String resourceGroup);

    /**
     * Cancel and terminate return a boxed Boolean, unlike the primitive boolean of
     * reassignResourceGroup.
     */
    Boolean cancel(UserDetails userDetails, Long transactionId);

    Boolean terminate(UserDetails userDetails, Long transactionId);

    /**
     * Each key is a TransactionStatus and its Integer value is the count for that status.
     */
    Map<TransactionStatus, Integer> getCounters(final UserDetails userDetails);

}
